/*
 * Cancels all damage to players who have an entry in the plugin's data map, that is, a pending
 * captcha. The constructor registers the listener, and reloadMessages keeps that registration in
 * step with the config flag.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Stops players with a pending captcha from taking damage. Registration follows the
 * "Options.Damage" config key.
 */
public class DamageListener implements Listener {
	
	private BetterCaptcha plugin;
	/**
	 * Tracks whether this listener is in the handler list, so a reload never registers it twice or
	 * unregisters it when it is absent.
	 */
	private boolean registered = false;
	
	public DamageListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	public void reloadMessages() {
		boolean enabled = plugin.getFiles().getConfig().get().getBoolean("Options.Damage",true);
		if(enabled) {
			if(!registered) {
				registered = true;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}
		}else {
			if(registered) {
				registered = false;
				EntityDamageEvent.getHandlerList().unregister(this);
			}
		}
	}
	
	@EventHandler
	public void onDamage(EntityDamageEvent e) {
		if(e.getEntity() instanceof Player && plugin.getDataMap().containsKey(e.getEntity().getUniqueId())) {
			e.setCancelled(true);
		}
	}
}
