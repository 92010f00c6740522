/*
 * Turns chat text into colored output, parsing MiniMessage tags first and falling back to legacy
 * '&' color codes or plain text when parsing throws.
 */
package dev.solletec.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class Color {
    private Color() {}

    private static final MiniMessage MM = MiniMessage.miniMessage();

    
    public static void send(CommandSender sender, String text) {
        try {
            sender.sendMessage(MM.deserialize(text));
        } catch (Exception e) {
            // Runs only when MiniMessage parsing throws, so the same text is resent with '&' codes
            // translated.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', text));
        }
    }

    
    public static Component mm(String text) {
        try { return MM.deserialize(text); }
        catch (Exception e) { return Component.text(text); }
    }

    
    /**
     * Translates '&' codes only and leaves MiniMessage tags as they are.
     */
    public static String c(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
