package com.selnebex.bettercaptcha.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired before a pending captcha is ended. In the API and command stops, cancelling it keeps the
 * verification pending.
 */
public class CompleteCaptchaEvent extends PlayerEvent implements Cancellable {
	
	/**
	 * Bukkit expects getHandlers and the static getHandlerList to return this same list.
	 */
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	/**
	 * The step is the player's progress when the event fires. It may be below totalSteps if the
	 * captcha is stopped early.
	 */
	private int step, totalSteps;
	private boolean strictMode;
	private CompleteReason completeReason;
	private boolean cancelled = false;
	
	public CompleteCaptchaEvent(Player player, int step, int totalSteps, boolean strictMode, CompleteReason completeReason) {
		super(player);
		this.step = step;
		this.totalSteps = totalSteps;
		this.strictMode = strictMode;
		this.completeReason = completeReason;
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
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public int getStep() {
		return step;
	}
	
	public int getTotalSteps() {
		return totalSteps;
	}
	
	public boolean isStrictMode() {
		return strictMode;
	}
	
	public CompleteReason getCompleteReason() {
		return completeReason;
	}
	
	public enum CompleteReason {
		/** Completed by player input **/
		PLAYER_INPUT, 
		
		/** Stopped from the plugin command **/
		COMMAND,
		
		/** Stopped through the API **/
		API;
	}

}
