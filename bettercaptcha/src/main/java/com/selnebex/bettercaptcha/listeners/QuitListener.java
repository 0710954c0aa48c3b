package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.others.PlayerData;

import fr.xephi.authme.api.v3.AuthMeApi;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class QuitListener implements Listener {
    private BetterCaptcha plugin;
    public QuitListener(BetterCaptcha plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this,plugin);
        reloadMessages();
    }

    public void reloadMessages() {

    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // With AuthMe, players who quit before authenticating are ignored. They never got a
        // captcha or a cache entry.
        if (plugin.authMeSupport) {
            if (!AuthMeApi.getInstance().isAuthenticated(e.getPlayer())) return;
        }
        // A player still solving the captcha counts as a failure with reason LEFT_SERVER. Their
        // task is cancelled first so it cannot act on the player after they leave.
        // A player who leaves mid-captcha has their task and data cleared before the fail event
        // fires. The event's cancel state is never read.
        if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
            PlayerData playerData = plugin.getDataMap().get(e.getPlayer().getUniqueId());
            playerData.cancelTask();
            plugin.getDataMap().remove(e.getPlayer().getUniqueId());
            // A null inventory means the captcha has failed already and its fail kick made the
            // player quit, so no second fail event is fired.
            if (playerData.getInventory() == null) return;
            FailCaptchaEvent failCaptchaEvent = new FailCaptchaEvent(e.getPlayer(),playerData.getStep(),plugin.totalSteps,plugin.strictClick,FailCaptchaEvent.FailReason.LEFT_SERVER);
            plugin.getServer().getPluginManager().callEvent(failCaptchaEvent);
        } else {
            // A player who left without a pending captcha gets a cache entry, so rejoining within
            // the window can skip the captcha.
            if (!plugin.captchaEnabled) return;
            if (plugin.connectionListener.cacheEnabled) {
                // A null cache permission means every player is cached.
                // Only players who finished or had no captcha are cached.
                if (plugin.permissions.cachePermission != null && !e.getPlayer().hasPermission(plugin.permissions.cachePermission)) return;
                // The delay is in ticks: seconds times 20. For example, the default 10 seconds
                // gives 200 ticks, after which the entry removes itself.
                BukkitTask bukkitTask = new BukkitRunnable() {
                    @Override
                    public void run() {
                        plugin.getCacheMap().remove(e.getPlayer().getUniqueId());
                    }
                }.runTaskLater(plugin, plugin.connectionListener.cooldownTime * 20L);
                plugin.getCacheMap().put(e.getPlayer().getUniqueId(),bukkitTask);
            }
        }
    }
}
