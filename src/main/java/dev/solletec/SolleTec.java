package dev.solletec;

import dev.solletec.commands.FriendCommand;
import dev.solletec.listeners.DeathListener;
import dev.solletec.listeners.JoinLeaveListener;
import dev.solletec.listeners.MoveListener;
import dev.solletec.managers.FriendManager;
import dev.solletec.managers.PresenceManager;
import dev.solletec.managers.PrivacyManager;
import dev.solletec.platform.Platform;
import dev.solletec.platform.PlatformScheduler;
import dev.solletec.storage.StorageManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server loads. It builds the managers, opens storage, starts the idle check and
 * registers the listeners and /friend; on disable it stops the check and saves every cached profile.
 */
public class SolleTec extends JavaPlugin {

    private PlatformScheduler scheduler;
    private StorageManager storage;
    private FriendManager friends;
    private PresenceManager presence;
    private PrivacyManager privacy;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        scheduler = Platform.scheduler(this);
        storage   = new StorageManager(this);
        friends   = new FriendManager(this);
        privacy   = new PrivacyManager(this);
        presence  = new PresenceManager(this);
        storage.init();
        presence.start();
        Bukkit.getPluginManager().registerEvents(new JoinLeaveListener(this), this);
        Bukkit.getPluginManager().registerEvents(new DeathListener(this), this);
        Bukkit.getPluginManager().registerEvents(new MoveListener(this), this);
        getCommand("friend").setExecutor(new FriendCommand(this));
    }

    @Override
    public void onDisable() {
        presence.stop();
        storage.close();
    }

    public PlatformScheduler getScheduler() { return scheduler; }
    public StorageManager getStorage()      { return storage; }
    public FriendManager getFriends()       { return friends; }
    public PresenceManager getPresence()    { return presence; }
    public PrivacyManager getPrivacy()      { return privacy; }
}
