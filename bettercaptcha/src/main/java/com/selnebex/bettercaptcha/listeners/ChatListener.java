/*
 * Cancels chat from any player whose UUID is in the plugin's data map. reloadMessages registers or
 * unregisters the handler to match Options.Block.Chat (default true), and the registered flag
 * makes repeated calls act only when the setting changes.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
	
	private BetterCaptcha plugin;
	private boolean registered = false;
	
	public ChatListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	public void reloadMessages() {
		boolean enabled = plugin.getFiles().getConfig().get().getBoolean("Options.Block.Chat",true);
		if(enabled) {
			if(!registered) {
				registered = true;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}
		}else {
			if(registered) {
				registered = false;
				// Removes only this instance from the chat event's handler list, so handlers of
				// other plugins stay.
				AsyncPlayerChatEvent.getHandlerList().unregister(this);
			}
		}
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			e.setCancelled(true);
		}
	}
}
