package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.utils.LocalUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Starts captchas on join and reads the cache options that QuitListener and
 * BetterCaptcha.processLoginEvent use.
 */
public class ConnectionListener implements Listener {
    private BetterCaptcha plugin;
    public boolean cacheEnabled;
    public int cooldownTime;
    private boolean registered = false;

    public ConnectionListener(BetterCaptcha plugin) {
        this.plugin = plugin;
        reloadMessages();
    }

    /**
     * Rereads the cache options and switches the join handler on or off. It runs at construction
     * and on every reload.
     * The cache time is in seconds. A value of zero or less turns the cache off, and cancelling
     * the pending tasks before clearing keeps them from firing later.
     */
    public void reloadMessages() {
        cacheEnabled = plugin.getFiles().getConfig().get().getBoolean("Options.Cache.Enabled",true);
        cooldownTime = plugin.getFiles().getConfig().get().getInt("Options.Cache.Time",10);
        if(cacheEnabled) {
            // A zero or negative time would schedule the cache expiry immediately, so the option
            // is turned off instead. Pending expiry tasks are cancelled so no stale cache entries
            // outlive the change.
            if(cooldownTime <= 0) {
                LocalUtils.logp("Cache option is enabled but time is zero or lower. Disabling cache option..");
                cacheEnabled = false;
                if(!plugin.getCacheMap().isEmpty()) {
                    plugin.getCacheMap().values().forEach(BukkitTask::cancel);
                    plugin.getCacheMap().clear();
                }
            } else LocalUtils.logp("Cache option is enabled. Time has been set to "+cooldownTime+" seconds.");
        } else {
            if(!plugin.getCacheMap().isEmpty()) {
                plugin.getCacheMap().values().forEach(BukkitTask::cancel);
                plugin.getCacheMap().clear();
            }
            LocalUtils.logp("Cache option is disabled. Skipping..");
        }
        // Join is handled only without AuthMe, because AuthMeListener starts the captcha on login
        // instead. Registering both would start it twice.
        if(!plugin.authMeSupport) {
            if(!registered) {
                plugin.getServer().getPluginManager().registerEvents(this,plugin);
                registered = true;
            }
        } else {
            if(registered) {
                // Only the join handler list is touched, which is the only handler this class
                // declares.
                PlayerJoinEvent.getHandlerList().unregister(this);
                registered = false;
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.processLoginEvent(e.getPlayer());
    }
}
