/*
 * Stops players with an entry in the plugin's data map from eating or drinking by cancelling the
 * consume event. reloadMessages follows Options.Block.Consume (default true), registering or
 * unregistering only when the setting changes.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;

public class ConsumeListener implements Listener {
	
	private BetterCaptcha plugin;
	private boolean registered = false;
	
	public ConsumeListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		reloadMessages();
	}

	public void reloadMessages() {
		boolean enabled = plugin.getFiles().getConfig().get().getBoolean("Options.Block.Consume",true);
		if(enabled) {
			if(!registered) {
				registered = true;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}
		}else {
			if(registered) {
				registered = false;
				// Removes only this instance from the consume event's handler list.
				PlayerItemConsumeEvent.getHandlerList().unregister(this);
			}
		}
	}

	@EventHandler
	public void onConsume(PlayerItemConsumeEvent e) {
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			e.setCancelled(true);
		}
	}
}
