package com.selnebex.bettercaptcha.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired before a captcha is created. Cancelling stops the start and leaves no pending entry.
 * For a single-target command start, startCaptcha is then never called and the sender is told it
 * was cancelled.
 */
public class StartCaptchaEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	/**
	 * This is the plugin's step count at the time the event fires. A later reload can change it.
	 */
	private int totalSteps;
	private StartReason startReason;
	private boolean cancelled = false;
	/**
	 * The three-argument constructor leaves this false. MainCommand's single-target start uses
	 * that constructor.
	 */
	private boolean bulk = false;
	
	public StartCaptchaEvent(Player player, int totalSteps, StartReason startReason, boolean bulk) {
		super(player);
		this.totalSteps = totalSteps;
		this.startReason = startReason;
		this.bulk = bulk;
	}
	
	public StartCaptchaEvent(Player player, int totalSteps, StartReason startReason) {
		super(player);
		this.totalSteps = totalSteps;
		this.startReason = startReason;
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
	
	public int getTotalSteps() {
		return this.totalSteps;
	}
	
	public StartReason getStartReason() {
		return this.startReason;
	}
	
	public boolean isBulk() {
		return bulk;
	}
	
	public static enum StartReason {
		/** If captcha started from joining the server **/
		JOIN_SERVER,
		
		/** If captcha started from the plugin command **/
		COMMAND,
		
		/** If captcha started through the API **/
		API
	}
}
