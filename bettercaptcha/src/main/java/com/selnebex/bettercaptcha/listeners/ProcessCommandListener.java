/*
 * Cancels every command a player types while their UUID is in the data map. reloadMessages follows
 * Options.Block.Commands (default true), registering or unregistering only when the setting
 * changes.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ProcessCommandListener implements Listener {
	
	private BetterCaptcha plugin;
	private boolean registered = false;
	
	public ProcessCommandListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	public void reloadMessages() {
		boolean enabled = plugin.getFiles().getConfig().get().getBoolean("Options.Block.Commands",true);
		if(enabled) {
			if(!registered) {
				registered = true;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}
		}else {
			if(registered) {
				registered = false;
				PlayerCommandPreprocessEvent.getHandlerList().unregister(this);
			}
		}
	}

	@EventHandler
	public void onPreprocessCommand(PlayerCommandPreprocessEvent e) {
		// Only commands typed by players pass through this event, so the console commands
		// dispatched by ClickListener are not blocked.
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			e.setCancelled(true);
		}
	}
}
