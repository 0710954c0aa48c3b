package com.selnebex.bettercaptcha.api;

import com.selnebex.bettercaptcha.BetterCaptcha;
import com.selnebex.bettercaptcha.api.events.CompleteCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.others.PlayerData;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Static entry points over the plugin's pending-captcha map and cache map. Every call goes through
 * BetterCaptcha.getInstance().
 */
public class BetterCaptchaAPI {
	
	/**
	 * Check if player has a pending captcha verification.
	 * 
	 * @param player Player to check.
	 * @return If player has a pending captcha.
	 */
	public static boolean hasPendingCaptcha(Player player) {
		// A null or offline player always reports false, even if an entry still exists under their
		// UUID.
		if(player == null || !player.isOnline()) return false;
		return hasPendingCaptcha(player.getUniqueId());
	}
	
	/**
	 * Check if player has a pending captcha verification.
	 * 
	 * @param uuid UUID of the player to check.
	 * @return If player has a pending captcha.
	 */
	public static boolean hasPendingCaptcha(UUID uuid) {
		// Unlike the Player overload, this does not check whether the player is online.
		return BetterCaptcha.getInstance().getDataMap().containsKey(uuid);
	}
	
	/**
	 * Start captcha verification for a player.
	 * 
	 * If player is null, is not online, already has a pending captcha verification
	 * or the start event is cancelled, then the captcha isn't started.
	 * 
	 * 
	 * @param player Player to start captcha verification.
	 * @return If the captcha verification was started.
	 */
	public static boolean startCaptcha(Player player) {
		if(player == null || !player.isOnline()) return false;
		if(hasPendingCaptcha(player.getUniqueId())) return false;
		// The event fires before any state is created, so a cancelling listener leaves the player
		// without a pending captcha.
		StartCaptchaEvent startCaptchaEvent = new StartCaptchaEvent(player, BetterCaptcha.getInstance().totalSteps, StartCaptchaEvent.StartReason.API);
		Bukkit.getServer().getPluginManager().callEvent(startCaptchaEvent);
		if(startCaptchaEvent.isCancelled()) return false;
		
		BetterCaptcha.getInstance().startCaptcha(null, player);
		return true;
	}
	
	/**
	 * This will stop player verification, firing a complete event.
	 * 
	 * If player has no pending captcha this will do nothing and return false.
	 * 
	 * 
	 * @param player The player to stop the verification.
	 * @return {@code true} if it was stopped.
	 */
	public static boolean stopCaptcha(Player player) {
		if(player == null || !player.isOnline()) return false;
		if(!hasPendingCaptcha(player.getUniqueId())) return false;
		
		PlayerData playerData = BetterCaptcha.getInstance().getDataMap().get(player.getUniqueId());
		CompleteCaptchaEvent completeCaptchaEvent = new CompleteCaptchaEvent(player, playerData.getStep(), 
				BetterCaptcha.getInstance().totalSteps, BetterCaptcha.getInstance().strictClick, CompleteCaptchaEvent.CompleteReason.API);
		Bukkit.getServer().getPluginManager().callEvent(completeCaptchaEvent);
		// If a listener cancels, nothing changes: the captcha stays pending and its task keeps
		// running.
		if(completeCaptchaEvent.isCancelled()) return false;
		
		// The map entry is removed last, so the player still counts as pending while the inventory
		// closes.
		playerData.cancelTask();
		player.closeInventory();
		BetterCaptcha.getInstance().getDataMap().remove(player.getUniqueId());
		return true;
	}
	
	/**
	 * Check if player is cached.
	 * 
	 * @param player Player to check.
	 * @return If player is cached.
	 */
	public static boolean isCached(Player player) {
		// Null-safe, and unlike hasPendingCaptcha it does not require the player to be online.
		return player != null && isCached(player.getUniqueId());
	}
	
	/**
	 * Check if player is cached.
	 * 
	 * @param uuid UUID of the player to check.
	 * @return If player is cached.
	 */
	public static boolean isCached(UUID uuid) {
		return BetterCaptcha.getInstance().getCacheMap().containsKey(uuid);
	}

}
