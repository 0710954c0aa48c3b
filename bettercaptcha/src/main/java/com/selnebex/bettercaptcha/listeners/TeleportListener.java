/*
 * Cancels teleports of players whose UUID is in the data map, except those caused by plugins.
 * reloadMessages registers or unregisters the handler per Options.Block.Teleport (default true),
 * acting only when the setting changes.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class TeleportListener implements Listener {
	
	private BetterCaptcha plugin;
	private boolean registered = false;
	
	public TeleportListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	public void reloadMessages() {
		boolean enabled = plugin.getFiles().getConfig().get().getBoolean("Options.Block.Teleport",true);
		if(enabled) {
			if(!registered) {
				registered = true;
				plugin.getServer().getPluginManager().registerEvents(this, plugin);
			}
		}else {
			if(registered) {
				registered = false;
				PlayerTeleportEvent.getHandlerList().unregister(this);
			}
		}
	}
	
	@EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			// Teleports with cause PLUGIN pass, so plugins can still move a player during the
			// captcha; ender pearls, commands and other causes are cancelled.
			if(e.getCause() != PlayerTeleportEvent.TeleportCause.PLUGIN)
				e.setCancelled(true);
		}
	}
}
