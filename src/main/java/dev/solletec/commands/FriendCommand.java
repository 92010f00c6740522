package dev.solletec.commands;

import dev.solletec.SolleTec;
import dev.solletec.data.PlayerData;
import dev.solletec.data.PresenceState;
import dev.solletec.data.PrivacyAction;
import dev.solletec.data.PrivacyLevel;
import dev.solletec.managers.FriendManager;
import dev.solletec.util.Color;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /friend. The other player of add, accept, deny, remove and best must be online. A missing or
 * unknown argument gets the usage line.
 */
public class FriendCommand implements CommandExecutor {

    private static final String USAGE = "<gray>Usage: <white>/friend add|accept|deny|remove|best <player><gray>, <white>list<gray>, "
            + "<white>status online|afk|dnd|invisible<gray>, "
            + "<white>privacy message|friend_request|see_status all|friends_only|best_friends_only|none<gray>, "
            + "<white>notify join|leave|death|only_best on|off";

    private final SolleTec plugin;

    public FriendCommand(SolleTec plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String pre = plugin.getFriends().pre();
        if (!(sender instanceof Player player)) Color.send(sender, pre + "<red>Only players can use this command.");
        else if (!run(player, args)) Color.send(player, pre + USAGE);
        return true;
    }

    /** Returns false when the arguments do not make a command. */
    private boolean run(Player p, String[] args) {
        FriendManager fm = plugin.getFriends();
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        if (sub.equals("list")) { fm.list(p); return true; }
        if (args.length < 2) return false;
        switch (sub) {
            case "add", "accept", "deny", "remove", "best" -> {
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null)             Color.send(p, fm.pre() + "<red>" + args[1] + " is not online.");
                else if (sub.equals("add"))     fm.sendRequest(p, target);
                else if (sub.equals("accept"))  fm.accept(p, target);
                else if (sub.equals("deny"))    fm.deny(p, target);
                else if (sub.equals("remove"))  fm.remove(p, target);
                else                            fm.setBest(p, target);
                return true;
            }
            case "status" -> {
                PresenceState state = parse(PresenceState.class, args[1]);
                if (state == null) return false;
                plugin.getPresence().set(p.getUniqueId(), state);
            }
            case "privacy", "notify" -> {
                if (args.length < 3) return false;
                PlayerData d = fm.getData(p.getUniqueId());
                if (d == null) { Color.send(p, fm.pre() + "<red>Your data is loading."); return true; }
                if (sub.equals("privacy")) {
                    PrivacyAction action = parse(PrivacyAction.class, args[1]);
                    PrivacyLevel level = parse(PrivacyLevel.class, args[2]);
                    if (action == null || level == null) return false;
                    d.setPrivacy(action, level);
                } else {
                    String value = args[2].toLowerCase(Locale.ROOT);
                    if (!value.equals("on") && !value.equals("off")) return false;
                    boolean on = value.equals("on");
                    switch (args[1].toLowerCase(Locale.ROOT)) {
                        case "join"      -> d.setNotifyJoin(on);
                        case "leave"     -> d.setNotifyLeave(on);
                        case "death"     -> d.setNotifyDeath(on);
                        case "only_best" -> d.setNotifyOnlyBest(on);
                        default          -> { return false; }
                    }
                }
            }
            default -> { return false; }
        }
        Color.send(p, fm.pre() + "<gray>Set: <white>" + String.join(" ", args).toLowerCase(Locale.ROOT));
        return true;
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name) {
        try { return Enum.valueOf(type, name.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return null; }
    }
}
