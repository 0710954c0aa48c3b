/*
 * Turns clicks in captcha inventories, those whose holder is a CaptchaHolder, into a pass or a
 * fail. A click on the correct raw slot fires CompleteCaptchaEvent, then either ends the captcha
 * and runs the completion messages, sound and console commands, or advances the player's step and
 * restarts the captcha through plugin.startCaptcha. Other clicks may fire FailCaptchaEvent and run
 * the fail actions, which can kick the player. A listener that cancels either event stops the
 * outcome. reloadMessages caches config flags, command lists and sounds in fields that these paths
 * read.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.api.events.CompleteCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.others.CaptchaHolder;
import com.selnebex.bettercaptcha.others.PlayerData;
import com.selnebex.bettercaptcha.others.Sounds;
import com.selnebex.bettercaptcha.utils.AlonsoUtils;
import com.selnebex.bettercaptcha.utils.LocalUtils;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ClickListener implements Listener {

	private BetterCaptcha plugin;
	public boolean completedMessage;
	public boolean failedMessage;
	public boolean cacheMessage;
	public boolean failKick;
	public boolean completeCommands;
	public boolean failCommands;
	private List<String> completeCommandsList;
	private List<String> failCommandsList;
	public Sound completedSound,failedSound,cacheSound;
	
	public ClickListener(BetterCaptcha plugin) {
		this.plugin = plugin;
		// Registered unconditionally, unlike the optional blockers; reloadMessages here only
		// refreshes the cached settings.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
		completedMessage = plugin.getFiles().getConfig().get().getBoolean("Messages.Completed.Enabled",true);
		failedMessage = plugin.getFiles().getConfig().get().getBoolean("Messages.Failed.Enabled",true);
		cacheMessage = plugin.getFiles().getConfig().get().getBoolean("Messages.Cache.Enabled",true);
		completeCommands = plugin.getFiles().getConfig().get().getBoolean("Options.Complete.Commands.Enabled",true);
		// An enabled but empty command list turns the feature off, so runCompleteStuff never loops
		// over an empty list.
		if(completeCommands) {
			completeCommandsList = plugin.getFiles().getConfig().get().getStringList("Options.Complete.Commands.List");
			if(completeCommandsList.isEmpty())
				completeCommands = false;
		}
		failCommands = plugin.getFiles().getConfig().get().getBoolean("Options.Fail.Commands.Enabled",true);
		if(failCommands) {
			failCommandsList = plugin.getFiles().getConfig().get().getStringList("Options.Fail.Commands.List");
			if(failCommandsList.isEmpty())
				failCommands = false;
		}
		// These sounds may end up null; the message paths check for null before playing them.
		completedSound = LocalUtils.getSound(plugin.getFiles().getConfig().get().getString("Messages.Completed.Sound"));
		failedSound = LocalUtils.getSound(plugin.getFiles().getConfig().get().getString("Messages.Failed.Sound"));
		cacheSound = LocalUtils.getSound(plugin.getFiles().getConfig().get().getString("Messages.Cache.Sound"));
		// Defaults to false, unlike the other switches read here.
		failKick = plugin.getFiles().getConfig().get().getBoolean("Options.Fail.Kick.Enabled",false);
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if(e.getInventory().getHolder() instanceof CaptchaHolder) {
			// Every click in a captcha inventory is cancelled first, so no item can be taken out,
			// even when the click is then ignored.
			e.setCancelled(true);
			CaptchaHolder captchaHolder = (CaptchaHolder)e.getInventory().getHolder();
			// Only holders of type 0 are handled; for other types the click is just cancelled.
			if(captchaHolder.getType() == 0) {
				Player player = (Player)e.getWhoClicked();
				// A captcha inventory open without a data entry is simply closed.
				if(!plugin.getDataMap().containsKey(player.getUniqueId())) {
					player.closeInventory();
					return;
				}
				PlayerData playerData = plugin.getDataMap().get(player.getUniqueId());
				// Raw slots count through the top inventory first and then on into the player's
				// own inventory, so the comparison uses that combined numbering.
				if(e.getRawSlot() == captchaHolder.getCorrect()) {
					CompleteCaptchaEvent completeCaptchaEvent = new CompleteCaptchaEvent(player, playerData.getStep(), plugin.totalSteps, plugin.strictClick, CompleteCaptchaEvent.CompleteReason.PLAYER_INPUT);
					plugin.getServer().getPluginManager().callEvent(completeCaptchaEvent);
					if(completeCaptchaEvent.isCancelled())
						return;
					player.closeInventory();
					// The step is read back from the event, not from playerData. With totalSteps
					// 3, step 3 finishes the captcha, while step 1 moves to step 2 and starts a
					// new captcha.
					if(completeCaptchaEvent.getStep() >= plugin.totalSteps) {
						// The task and the data entry are cleared before the completion actions,
						// so the blockers have stopped applying when the messages and commands
						// run.
						playerData.cancelTask();
						plugin.getDataMap().remove(player.getUniqueId());
						runCompleteStuff(player);
					}else {
						player.playSound(player.getLocation(), Sounds.CLICK_ON.getSound(), 1, 1);
						playerData.nextStep();
						plugin.startCaptcha(playerData, player);
					}
				}else {
					// A null clicked inventory means the click landed outside any inventory
					// window; it counts as a failure only with strictClick, otherwise it is
					// ignored.
					if(e.getClickedInventory() == null) {
						if(plugin.strictClick) {
							FailCaptchaEvent failCaptchaEvent = new FailCaptchaEvent(player, playerData.getStep(), plugin.totalSteps, plugin.strictClick, FailCaptchaEvent.FailReason.WRONG_INVENTORY);
							plugin.getServer().getPluginManager().callEvent(failCaptchaEvent);
							if(failCaptchaEvent.isCancelled())
								return;
						}else {
							return;
						}
					}else if(e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) {
						if(plugin.strictClick) {
							FailCaptchaEvent failCaptchaEvent = new FailCaptchaEvent(player, playerData.getStep(), plugin.totalSteps, plugin.strictClick, FailCaptchaEvent.FailReason.WRONG_SLOT);
							plugin.getServer().getPluginManager().callEvent(failCaptchaEvent);
							if(failCaptchaEvent.isCancelled())
								return;
						}else {
							return;
						}
					}else {
						// Clicking any other item fails whatever the strictClick setting.
						FailCaptchaEvent failCaptchaEvent = new FailCaptchaEvent(player, playerData.getStep(), plugin.totalSteps, plugin.strictClick, FailCaptchaEvent.FailReason.WRONG_ITEM);
						plugin.getServer().getPluginManager().callEvent(failCaptchaEvent);
						if(failCaptchaEvent.isCancelled())
							return;
					}
					// The fail actions run first and may kick the player. The null inventory tells
					// the quit handler that this captcha has already failed. The task, the inventory
					// and the data entry are cleared afterwards regardless.
					playerData.setInventory(null);
					runFailStuff(player);
					playerData.cancelTask();
					player.closeInventory();
					plugin.getDataMap().remove(player.getUniqueId());
				}
			}
		}
	}
	
	/**
	 * {PLAYER} and {UUID} are replaced first, then PlaceholderAPI placeholders when support is
	 * present. The sound plays whenever completion messages are enabled, even if the message text
	 * is null.
	 */
	private void runCompleteStuff(Player player) {
		if(completedMessage) {
			if(plugin.messages.completedMessage != null) {
				if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
					player.sendMessage(PlaceholderAPI.setPlaceholders(player,plugin.messages.completedMessage.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString())));
				else
					player.sendMessage(plugin.messages.completedMessage.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString()));
			}
			if(completedSound != null)
				player.playSound(player.getLocation(), completedSound, 1, 1);
		}
		if(completeCommands) {
			for(String command : completeCommandsList) {
				// Commands run as the console, not as the player; an entry "give {PLAYER} diamond
				// 1" is dispatched with the player's name put in.
				plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString()));
			}
		}
	}
	
	/**
	 * Order is message and sound, then console commands, then the kick, so the commands run while
	 * the player is normally still online.
	 */
	public void runFailStuff(Player player) {
		if(failedMessage) {
			if(plugin.messages.failedMessage != null) {
				if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
					player.sendMessage(PlaceholderAPI.setPlaceholders(player,plugin.messages.failedMessage.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString())));
				else
					player.sendMessage(plugin.messages.failedMessage.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString()));
			}
			if(failedSound != null)
				player.playSound(player.getLocation(), failedSound, 1, 1);
		}
		if(failCommands) {
			for(String command : failCommandsList) {
				plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString()));
			}
		}
		if(failKick) {
			// Skips the kick when the player is already gone, for example after a fail command
			// disconnected them.
			if(player.isOnline()) {
				if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport())
					player.kickPlayer(PlaceholderAPI.setPlaceholders(player, plugin.messages.kickReason.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString())));
				else
					player.kickPlayer(plugin.messages.kickReason.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString()));
			}
		}
	}
}
