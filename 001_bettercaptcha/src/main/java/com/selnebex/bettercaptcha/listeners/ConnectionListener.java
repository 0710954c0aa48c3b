package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.others.PlayerData;
import com.selnebex.bettercaptcha.utils.AlonsoUtils;
import com.selnebex.bettercaptcha.utils.LocalUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Starts captchas on join and keeps a short cache so that players who rejoin skip the check.
 */
public class ConnectionListener implements Listener {
	
	private BetterCaptcha plugin;
	public boolean cacheEnabled;
	public int cooldownTime;
	
	public ConnectionListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	/**
	 * The cache time is in seconds. A value of zero or less turns the cache off, and cancelling
	 * the pending tasks before clearing keeps them from firing later.
	 */
	public void reloadMessages() {
		cacheEnabled = plugin.getFiles().getConfig().get().getBoolean("Options.Cache.Enabled",true);
		cooldownTime = plugin.getFiles().getConfig().get().getInt("Options.Cache.Time",10);
		if(cacheEnabled) {
			if(cooldownTime <= 0) {
				LocalUtils.logp("Cache option is enabled but time is zero o less. Disabling cache option..");
				cacheEnabled = false;
				if(!plugin.getCacheMap().isEmpty()) {
					plugin.getCacheMap().values().forEach(BukkitTask::cancel);
					plugin.getCacheMap().clear();
				}
			}else {
				LocalUtils.logp("Cache option is enabled. Time has been set to "+cooldownTime+"seconds.");
			}
		}else {
			if(!plugin.getCacheMap().isEmpty()) {
				plugin.getCacheMap().values().forEach(BukkitTask::cancel);
				plugin.getCacheMap().clear();
			}
			LocalUtils.logp("Cache option is disabled. Skipping..");
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		if(!e.getPlayer().hasPermission(plugin.permissions.bypassPermission)) {
			// Consuming the entry cancels its expiry task. When the player lacks the cache
			// permission, the entry is gone anyway and the captcha starts as normal.
			if(cacheEnabled && plugin.getCacheMap().containsKey(e.getPlayer().getUniqueId())) {
				plugin.getCacheMap().remove(e.getPlayer().getUniqueId()).cancel();
				if((plugin.permissions.cachePermission == null || e.getPlayer().hasPermission(plugin.permissions.cachePermission))) {
					if(plugin.clickListener.cacheMessage) {
						if(plugin.clickListener.cacheSound != null)
							e.getPlayer().playSound(e.getPlayer().getLocation(), plugin.clickListener.cacheSound, 1, 1);
						if(plugin.messages.cacheMessage != null) {
							if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
								e.getPlayer().sendMessage(PlaceholderAPI.setPlaceholders(e.getPlayer(),plugin.messages.cacheMessage.replace("{PLAYER}", e.getPlayer().getName()).replace("{UUID}", e.getPlayer().getUniqueId().toString())));
							else
								e.getPlayer().sendMessage(plugin.messages.cacheMessage.replace("{PLAYER}", e.getPlayer().getName()).replace("{UUID}", e.getPlayer().getUniqueId().toString()));
						}
					}
					// Returning here skips the captcha entirely for a cached player.
					return;
				}
			}
			StartCaptchaEvent startCaptchaEvent = new StartCaptchaEvent(e.getPlayer(), plugin.totalSteps, StartCaptchaEvent.StartReason.JOIN_SERVER);
			plugin.getServer().getPluginManager().callEvent(startCaptchaEvent);
			if(!startCaptchaEvent.isCancelled()) {
				// Passing null data means startCaptcha begins a fresh session.
				plugin.startCaptcha(null, e.getPlayer());
			}
		}else {
			// Bypassing players still have their stale cache entry removed.
			if(cacheEnabled && plugin.getCacheMap().containsKey(e.getPlayer().getUniqueId())) {
				plugin.getCacheMap().remove(e.getPlayer().getUniqueId()).cancel();
			}
		}
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		// A player who leaves mid-captcha has their task and data cleared before the fail event
		// fires. The event's cancel state is never read.
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			PlayerData playerData = plugin.getDataMap().get(e.getPlayer().getUniqueId());
			playerData.cancelTask();
			plugin.getDataMap().remove(e.getPlayer().getUniqueId());
			FailCaptchaEvent failCaptchaEvent = new FailCaptchaEvent(e.getPlayer(), playerData.getStep(), plugin.totalSteps, plugin.strictClick, FailCaptchaEvent.FailReason.LEFT_SERVER);
			plugin.getServer().getPluginManager().callEvent(failCaptchaEvent);
		}else {
			if(cacheEnabled) {
				if((plugin.permissions.cachePermission == null || e.getPlayer().hasPermission(plugin.permissions.cachePermission))) {
					// Only players who finished or had no captcha are cached. Ticks are seconds
					// times 20, so 10 seconds gives 200 ticks.
					BukkitTask task = new BukkitRunnable() {
						@Override
						public void run() {
							plugin.getCacheMap().remove(e.getPlayer().getUniqueId());
						}
					}.runTaskLater(plugin, cooldownTime*20L);
					plugin.getCacheMap().put(e.getPlayer().getUniqueId(), task);
				}
			}
		}
	}
}
