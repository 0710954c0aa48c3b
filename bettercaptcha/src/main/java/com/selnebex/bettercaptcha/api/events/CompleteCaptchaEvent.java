/*
 * Carries a cancellable notice that a player's captcha is ending, with the step reached, the total
 * steps, the strict-click setting and the reason. BetterCaptchaAPI.stopCaptcha fires it first and,
 * if a listener cancels it, keeps the pending captcha and returns false.
 */
package com.selnebex.bettercaptcha.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class CompleteCaptchaEvent extends PlayerEvent implements Cancellable {
	/**
	 * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must return
	 * this one shared list.
	 */
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private int step;
	private int totalSteps;
	private boolean strictMode;
	private CompleteReason completeReason;
	private boolean cancelled = false;
	/**
	 * Stays false unless the six-argument constructor sets it.
	 */
	private boolean bulk = false;
	
	public CompleteCaptchaEvent(Player player, int step, int totalSteps, boolean strictMode, CompleteReason completeReason) {
		super(player);
		this.step = step;
		this.totalSteps = totalSteps;
		this.strictMode = strictMode;
		this.completeReason = completeReason;
	}
	
	public CompleteCaptchaEvent(Player player, int step, int totalSteps, boolean strictMode, CompleteReason completeReason, boolean bulk) {
		super(player);
		this.step = step;
		this.totalSteps = totalSteps;
		this.strictMode = strictMode;
		this.completeReason = completeReason;
		this.bulk = bulk;
	}
	
	@Override
	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}
	
	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Read after callEvent returns; stopCaptcha closes the inventory and removes the data entry
	 * only while this is false.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public int getStep() {
		return this.step;
	}
	
	public int getTotalSteps() {
		return this.totalSteps;
	}
	
	public boolean isStrictMode() {
		return this.strictMode;
	}
	
	public CompleteReason getCompleteReason() {
		return this.completeReason;
	}

	public boolean isBulk() {
		return bulk;
	}

	public static enum CompleteReason {
		/** Completed by player input **/
		PLAYER_INPUT,
		
		/** Stopped from the plugin command **/
		COMMAND,
		
		/** Stopped through the API **/
		API
	}
}
