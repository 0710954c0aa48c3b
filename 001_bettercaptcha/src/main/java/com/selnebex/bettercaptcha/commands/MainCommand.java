package com.selnebex.bettercaptcha.commands;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.api.events.CompleteCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.others.PlayerData;
import com.selnebex.bettercaptcha.others.Sounds;
import com.selnebex.bettercaptcha.utils.LocalUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /bettercaptcha. The start, stop and reload subcommands need adminPermission. Anything
 * else shows help.
 */
public class MainCommand implements CommandExecutor {
	
	private BetterCaptcha plugin;
	
	public MainCommand(BetterCaptcha plugin) {
		this.plugin = plugin;
		// Constructing this registers it as the command's executor.
		this.plugin.getMain().getCommand("bettercaptcha").setExecutor(this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length >= 1) {
			// Without adminPermission a subcommand is not refused here. It falls through to the
			// help text below.
			if(args[0].equalsIgnoreCase("start") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 2) {
					// Only online players resolve. An unknown name gets invalidTarget.
					Player target = Bukkit.getPlayer(args[1]);
					if(target == null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					// Same refusals as BetterCaptchaAPI.startCaptcha, but each one sends its own
					// message to the sender.
					if(plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.startPending.replace("{PLAYER}", target.getName()));
						return true;
					}
					StartCaptchaEvent startCaptchaEvent = new StartCaptchaEvent(target, plugin.totalSteps, StartCaptchaEvent.StartReason.COMMAND);
					plugin.getServer().getPluginManager().callEvent(startCaptchaEvent);
					if(startCaptchaEvent.isCancelled()) {
						sender.sendMessage(plugin.messages.startCancelled.replace("{PLAYER}", target.getName()));
						return true;
					}
					// The sender and the target each get their own message once the captcha has
					// started.
					plugin.startCaptcha(null, target);
					sender.sendMessage(plugin.messages.startStarted.replace("{PLAYER}", target.getName()));
					target.sendMessage(plugin.messages.startStartedOther);
					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /bettercaptcha start <player>");
					return true;
				}
			}else if(args[0].equalsIgnoreCase("stop") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length >= 2) {
					Player target = Bukkit.getPlayer(args[1]);
					if(target == null) {
						sender.sendMessage(plugin.messages.invalidTarget);
						return true;
					}
					if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
						sender.sendMessage(plugin.messages.stopNoPending.replace("{PLAYER}", target.getName()));
						return true;
					}
					PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
					// The step comes from the player's current data. The event reports progress at
					// the moment of stopping.
					CompleteCaptchaEvent completeCaptchaEvent = new CompleteCaptchaEvent(target, playerData.getStep(), 
							plugin.totalSteps, plugin.strictClick, CompleteCaptchaEvent.CompleteReason.COMMAND);
					plugin.getServer().getPluginManager().callEvent(completeCaptchaEvent);
					if(completeCaptchaEvent.isCancelled()) {
						sender.sendMessage(plugin.messages.stopCancelled.replace("{PLAYER}", target.getName()));
						return true;
					}
					// Same teardown order as BetterCaptchaAPI.stopCaptcha: cancel the task, close
					// the inventory, then drop the map entry.
					playerData.cancelTask();
					target.closeInventory();
					plugin.getDataMap().remove(target.getUniqueId());
					sender.sendMessage(plugin.messages.stopStopped.replace("{PLAYER}", target.getName()));
					target.sendMessage(plugin.messages.stopStoppedOther);
					return true;
				}else {
					LocalUtils.send(sender, "&cUse: /bettercaptcha stop <player>");
					return true;
				}
			}else if(args[0].equalsIgnoreCase("reload") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// The config file is reloaded first, before the permission, message and event
				// reloads that follow.
				plugin.getFiles().getConfig().reload();
				
				plugin.permissions.reloadMessages();
				plugin.messages.reloadMessages();
				plugin.reloadMessages();
				plugin.reloadEvents();
				sender.sendMessage(plugin.messages.reloaded);
				return true;
			}
		}
		
		// A null mainPermission means anyone may see the help text.
		if(plugin.permissions.mainPermission != null && !sender.hasPermission(plugin.permissions.mainPermission)) {
			sender.sendMessage(plugin.messages.noPermission);
			return true;
		}
		
		LocalUtils.send(sender, " ");
		LocalUtils.send(sender, "&1&lBetterCaptcha &eby &1&lExampleDev &eVersion &6"+plugin.getDescription().getVersion());
		
		// Admin subcommands are listed only to senders who can run them.
		if(sender.hasPermission(plugin.permissions.adminPermission)) {
			LocalUtils.send(sender, "&1&l /bettercaptcha start <player> &f- &9Start captcha process for player");
			LocalUtils.send(sender, "&1&l /bettercaptcha stop <player> &f- &9Stop captcha process for player");
			LocalUtils.send(sender, "&1&l /bettercaptcha reload &f- &9Reload configuration");
		}
		
		LocalUtils.send(sender, " ");
		
		// The sound plays only for players, since other senders such as the console have no
		// location.
		if(sender instanceof Player) {
			Player player = (Player) sender;
			player.playSound(player.getLocation(), Sounds.PICKUP.getSound(), 1, 1);
		}
		return true;
	}

}
