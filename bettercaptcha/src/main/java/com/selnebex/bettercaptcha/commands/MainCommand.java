/*
 * Handles the /bettercaptcha command and its tab completion for a captcha plugin. onCommand
 * matches the first argument against five admin subcommands. status and toggle read or flip the
 * shared captchaEnabled flag. start and stop add or remove entries in the plugin's data map, which
 * is keyed by player UUID; the single start and both stops fire an event that listeners can
 * cancel. reload re-reads files and rebuilds plugin state. Any other input, or a subcommand the
 * sender lacks admin permission for, falls through to the help listing, and onTabComplete offers
 * the same subcommand names to admins.
 */
package com.selnebex.bettercaptcha.commands;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.api.events.CompleteCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.others.PlayerData;
import com.selnebex.bettercaptcha.others.Sounds;
import com.selnebex.bettercaptcha.utils.LocalUtils;

import fr.xephi.authme.api.v3.AuthMeApi;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MainCommand implements CommandExecutor, TabCompleter {
	private BetterCaptcha plugin;
	/**
	 * Subcommand names offered on the first argument; onTabComplete also uses this list to decide
	 * whether a later argument belongs to a known subcommand.
	 */
	private List<String> adminList = Arrays.asList("toggle","status","start","stop","reload");
	private List<String> emptyList = Collections.emptyList();

	/**
	 * Set to false here, so every testServer guard below is skipped; when true, non-op senders may
	 * only target themselves, cannot use the bulk or toggle forms, and cannot reload as a player.
	 */
	private boolean testServer = false;
	/**
	 * Guard message templates; {PLAYER} is replaced with the sender's name before sending.
	 */
	private String testError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, "
			+ "you can only use commands to modify your player in this test server!");
	private String testGlobalError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, "
			+ "this command is disabled in this test server!");
	private String testReloadError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, "
			+ "this command is disabled in this test server!");
	private String testToggleError = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, "
			+ "this command is disabled in this test server!");
	
	/**
	 * Assumes the command is declared by the plugin, since getCommand's result is used directly.
	 * Only the executor is set; Bukkit's PluginCommand falls back to the executor for tab
	 * completion when it implements TabCompleter, which is how onTabComplete is reached.
	 */
	public MainCommand(BetterCaptcha plugin) {
		this.plugin = plugin;
		this.plugin.getMain().getCommand("bettercaptcha").setExecutor(this);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length>=1) {
			if(args[0].equalsIgnoreCase("status") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// Enabled and disabled states each get their own message and sound, and players
				// hear the sound while the console only gets the message.
				if(plugin.captchaEnabled){
					sender.sendMessage(plugin.messages.statusEnabled);
					if(sender instanceof Player){
						Player player = (Player) sender;
						player.playSound(player.getLocation(), Sounds.EXP_ORB.getSound(), 1, 1);
					}
				}else {
					sender.sendMessage(plugin.messages.statusDisabled);
					if(sender instanceof Player){
						Player player = (Player) sender;
						player.playSound(player.getLocation(), Sounds.ITEM_BREAK.getSound(), 1, 1);
					}
				}
				return true;
			}
			
			if(args[0].equalsIgnoreCase("toggle") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(testServer && !sender.isOp()) {
					LocalUtils.send(sender, testToggleError.replace("{PLAYER}", sender.getName()));
					return true;
				}

				// Flips the shared flag, with a different message and sound for each direction.
				if(plugin.captchaEnabled){
					plugin.captchaEnabled = false;
					sender.sendMessage(plugin.messages.toggleDisabled);
					if(sender instanceof Player){
						Player player = (Player) sender;
						player.playSound(player.getLocation(), Sounds.ANVIL_LAND.getSound(), 1, 1);
					}
				}else {
					plugin.captchaEnabled = true;
					sender.sendMessage(plugin.messages.toggleEnabled);
					if(sender instanceof Player){
						Player player = (Player) sender;
						player.playSound(player.getLocation(), Sounds.EXP_ORB.getSound(), 1, 1);
					}
				}
				return true;
			}
			
			if(args[0].equalsIgnoreCase("start") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length>=2){
					// "*" must match exactly; any other argument is looked up as a player.
					if(args[1].equals("*")){
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender, testGlobalError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						
						int pending = 0;
						int success = 0;
						int skipped = 0;
						int loginProcess = 0;
						
						// Every online player lands in at most one bucket: bypass permission is
						// skipped, an existing entry is pending, not yet logged in to AuthMe is
						// logging, and everyone else is started unless a listener cancels the
						// start. This loop fires no StartCaptchaEvent itself.
						for(Player player : Bukkit.getOnlinePlayers()) {
							if(player.hasPermission(plugin.permissions.bypassPermission)) {
								skipped++;
								continue;
							}
							
							if(plugin.getDataMap().containsKey(player.getUniqueId())) {
								pending++;
								continue;
							}
							
							if(plugin.authMeSupport){
								if(!AuthMeApi.getInstance().isAuthenticated(player)) {
									loginProcess++;
									continue;
								}else {
									// success is counted only if directProcessLoginEvent left an
									// entry in the data map, so a player it did not start lands in
									// no bucket.
									plugin.directProcessLoginEvent(player);
									if(plugin.getDataMap().containsKey(player.getUniqueId())) {
										player.sendMessage(plugin.messages.startStartedOther);
										success++;
									}
								}
							}else {
								plugin.directProcessLoginEvent(player);
								if(plugin.getDataMap().containsKey(player.getUniqueId())) {
									player.sendMessage(plugin.messages.startStartedOther);
									success++;
								}
							}
						}
						
						// All four counters are zero when no players are online or every start was
						// cancelled.
						if(pending==0&&success==0&&skipped==0&&loginProcess==0) {
							sender.sendMessage(plugin.messages.startBulkEmpty);
						}else {
							sender.sendMessage(plugin.messages.startBulk.replace("{SUCCESS}", String.valueOf(success)).replace("{SKIPPED}", String.valueOf(skipped))
									.replace("{LOGGING}", String.valueOf(loginProcess)).replace("{PENDING}", String.valueOf(pending)));
						}
					}else{
						// Bukkit.getPlayer looks only at online players and may match a name
						// prefix; null means no online match.
						Player target = Bukkit.getPlayer(args[1]);
						if(target==null){
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						
						// A player who already has an entry is reported as pending and left
						// untouched, so a second start cannot replace a running captcha.
						if(plugin.getDataMap().containsKey(target.getUniqueId())) {
							sender.sendMessage(plugin.messages.startPending.replace("{PLAYER}", target.getName()));
							return true;
						}
						
						// A non-op on a test server may only start a captcha on themselves,
						// compared by name ignoring case.
						if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender, testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						
						// With AuthMe support, a player who has not logged in is refused rather
						// than started.
						if(plugin.authMeSupport){
							if(!AuthMeApi.getInstance().isAuthenticated(target)){
								sender.sendMessage(plugin.messages.startNotLogged.replace("{PLAYER}", target.getName()));
								return true;
							}
						}
						
						// Listeners see totalSteps and StartReason.COMMAND and may cancel before
						// any state changes.
						StartCaptchaEvent startCaptchaEvent = new StartCaptchaEvent(target,plugin.totalSteps,StartCaptchaEvent.StartReason.COMMAND);
						plugin.getServer().getPluginManager().callEvent(startCaptchaEvent);
						if(startCaptchaEvent.isCancelled()){
							sender.sendMessage(plugin.messages.startCancelled.replace("{PLAYER}", target.getName()));
							return true;
						}
						
						// startCaptcha runs only after the event survives; the sender and the
						// target then each get their own message.
						plugin.startCaptcha(null, target);
						sender.sendMessage(plugin.messages.startStarted.replace("{PLAYER}", target.getName()));
						target.sendMessage(plugin.messages.startStartedOther);
					}
				}else{
					LocalUtils.send(sender, "&cUse: /bettercaptcha start <player|*>");
				}
				return true;
			}
			
			if(args[0].equalsIgnoreCase("stop") && sender.hasPermission(plugin.permissions.adminPermission)) {
				if(args.length>=2){
					if(args[1].equals("*")){
						if(testServer && !sender.isOp()) {
							LocalUtils.send(sender, testGlobalError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						
						// An empty map is reported without firing any event.
						if(plugin.getDataMap().isEmpty()){
							sender.sendMessage(plugin.messages.stopBulkEmpty);
						}else{
							int stopped = 0;
							Iterator<Map.Entry<UUID, PlayerData>> iterator = plugin.getDataMap().entrySet().iterator();
							while(iterator.hasNext()) {
								Map.Entry<UUID, PlayerData> entry = iterator.next();
								final PlayerData playerData = entry.getValue();
								
								// The bulk form passes an extra true argument that the single stop
								// omits; the step comes from the stored PlayerData.
								CompleteCaptchaEvent completeCaptchaEvent = new CompleteCaptchaEvent(playerData.getPlayer(), playerData.getStep(), 
										plugin.totalSteps, plugin.strictClick,CompleteCaptchaEvent.CompleteReason.COMMAND,true);
								plugin.getServer().getPluginManager().callEvent(completeCaptchaEvent);
								// A cancelled event leaves the entry in the map, and it is not
								// counted in stopped.
								if(!completeCaptchaEvent.isCancelled()) {
									playerData.cancelTask();
									playerData.getPlayer().closeInventory();
									// Removing through the iterator rather than through the map
									// keeps the loop valid while entries are dropped.
									iterator.remove();
									stopped++;
								}
							}
							sender.sendMessage(plugin.messages.stopBulk.replace("{STOPPED}", String.valueOf(stopped)));
						}
					}else{
						Player target = Bukkit.getPlayer(args[1]);
						if(target==null){
							sender.sendMessage(plugin.messages.invalidTarget);
							return true;
						}
						
						// Unlike start, a target without a data map entry is rejected, since there
						// is no captcha to stop.
						if(!plugin.getDataMap().containsKey(target.getUniqueId())){
							sender.sendMessage(plugin.messages.stopNoPending.replace("{PLAYER}", target.getName()));
							return true;
						}
						
						if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
							LocalUtils.send(sender, testError.replace("{PLAYER}", sender.getName()));
							return true;
						}
						
						PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());

						CompleteCaptchaEvent completeCaptchaEvent = new CompleteCaptchaEvent(target, playerData.getStep(),
								plugin.totalSteps, plugin.strictClick,CompleteCaptchaEvent.CompleteReason.COMMAND);
						plugin.getServer().getPluginManager().callEvent(completeCaptchaEvent);
						if(completeCaptchaEvent.isCancelled()){
							sender.sendMessage(plugin.messages.stopCancelled.replace("{PLAYER}", target.getName()));
							return true;
						}
						
						// Same teardown order as the bulk stop and BetterCaptchaAPI.stopCaptcha: cancel
						// the task, close the inventory, then drop the map entry.
						playerData.cancelTask();
						target.closeInventory();
						plugin.getDataMap().remove(target.getUniqueId());
						sender.sendMessage(plugin.messages.stopStopped.replace("{PLAYER}", target.getName()));
						target.sendMessage(plugin.messages.stopStoppedOther);
						// A null stoppedSound means no sound. Only the single stop messages the
						// target and plays the sound; the bulk stop does neither.
						if(plugin.stoppedSound!=null){
							target.playSound(target.getLocation(), plugin.stoppedSound, 1, 1);
						}
					}
				}else{
					LocalUtils.send(sender, "&cUse: /bettercaptcha stop <player|*>");
				}
				return true;
			}
			
			if(args[0].equalsIgnoreCase("reload") && sender.hasPermission(plugin.permissions.adminPermission)) {
				// Only player senders who are not op are blocked, so the console can always
				// reload.
				if(testServer) {
					if(sender instanceof Player && !sender.isOp()) {
						LocalUtils.send(sender, testReloadError.replace("{PLAYER}", sender.getName()));
						return true;
					}
				}
				// Both files are re-read first. Running captchas are then cancelled and
				// inventories closed before the permission, message and event reloads.
				plugin.getFiles().getConfig().reload();
				plugin.getFiles().getCaptcha().reload();
				plugin.cancelCaptchas();
				plugin.closeInventories();
				plugin.permissions.reloadMessages();
				plugin.messages.reloadMessages();
				plugin.reloadMessages();
				plugin.reloadEvents();
				sender.sendMessage(plugin.messages.reloaded);
				return true;
			}
		}
		
		// A null mainPermission lets every sender see the help; otherwise the sender needs that
		// permission.
		if(plugin.permissions.mainPermission!=null && !sender.hasPermission(plugin.permissions.mainPermission)){
			sender.sendMessage(plugin.messages.noPermission);
			return true;
		}
		
		LocalUtils.send(sender, " ");
		LocalUtils.send(sender, "&9&lBetterCaptcha &bby &9&lJohnDoe &bVersion &9"+plugin.getDescription().getVersion());
		// Admins get the admin help lines and everyone else the user lines; both lists come from
		// the messages object.
		if(sender.hasPermission(plugin.permissions.adminPermission)) {
			for(String line : plugin.messages.helpAdmin){
				sender.sendMessage(line);
			}
		}else {
			for(String line : plugin.messages.helpUser){
				sender.sendMessage(line);
			}
		}
		LocalUtils.send(sender, " ");
		if(sender instanceof Player){
			Player player = (Player) sender;
			player.playSound(player.getLocation(), Sounds.PICKUP.getSound(), 1, 1);
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		// With one argument, the whole list is returned without matching it against the partial
		// text in args[0]. For later arguments, null lets Bukkit fall back to online player names,
		// so "/bettercaptcha stop " suggests players. reload takes no argument and gets the empty
		// list.
		if(args.length>=1) {
			if(args.length==1) {
				return sender.hasPermission(plugin.permissions.adminPermission)?adminList:emptyList;
			}else {
				if(sender.hasPermission(plugin.permissions.adminPermission) && adminList.contains(args[0].toLowerCase())) {
					return args[0].equalsIgnoreCase("reload")?emptyList:null;
				}
			}
		}
		// Zero arguments, non-admins past the first argument, and unknown first words all fall
		// back to Bukkit's default completion.
		return null;
	}
}
