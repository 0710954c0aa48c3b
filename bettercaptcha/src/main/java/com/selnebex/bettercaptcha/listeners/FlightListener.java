/*
 * Cancels attempts to start flying by players with an entry in the data map. reloadMessages
 * registers or unregisters the handler per Options.Block.Toggle-flight (default true), acting only
 * when the setting changes.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleFlightEvent;

public class FlightListener implements Listener {
	
	private BetterCaptcha plugin;
	private boolean registered = false;
	
	public FlightListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	public void reloadMessages() {
		boolean enabled = plugin.getFiles().getConfig().get().getBoolean("Options.Block.Toggle-flight",true);
		if(enabled) {
			if(!registered) {
				registered = true;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}
		}else {
			if(registered) {
				registered = false;
				PlayerToggleFlightEvent.getHandlerList().unregister(this);
			}
		}
	}
	
	@EventHandler
	public void onToggleFlight(PlayerToggleFlightEvent e) {
		// Only the switch to flying is blocked; turning flight off passes, so a player already
		// flying can still land.
		if(e.isFlying() && plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			e.setCancelled(true);
		}
	}
}
