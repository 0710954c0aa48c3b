/*
 * Cancels block breaking and placing for any player whose UUID is a key in the plugin's data map,
 * which holds players with a captcha in progress. reloadMessages registers or unregisters both
 * handlers to match Options.Damage (default true), and can be called again after a config reload.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockListener implements Listener {
	
	private BetterCaptcha plugin;
	/**
	 * Keeps repeated reloads from registering this instance twice or unregistering it when it was
	 * never registered.
	 */
	private boolean registered = false;
	
	public BlockListener(BetterCaptcha plugin) {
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
				BlockBreakEvent.getHandlerList().unregister(this);
				BlockPlaceEvent.getHandlerList().unregister(this);
			}
		}
	}
	
	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
			e.setCancelled(true);
		}
	}
}
