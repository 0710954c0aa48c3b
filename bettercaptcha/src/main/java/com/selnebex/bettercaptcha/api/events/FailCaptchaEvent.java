package com.selnebex.bettercaptcha.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Carries the step reached, the total steps and strict mode, together with the reason the
 * verification failed.
 */
public class FailCaptchaEvent extends PlayerEvent implements Cancellable {

	/**
	 * One list shared by every instance. getHandlers and getHandlerList must both return it.
	 */
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private int step, totalSteps;
	private boolean strictMode;
	private FailReason failReason;
	/**
	 * This only records a listener's choice. Acting on it is up to the code that fires the event.
	 */
	private boolean cancelled = false;
	
	public FailCaptchaEvent(Player player, int step, int totalSteps, boolean strictMode, FailReason failReason) {
		super(player);
		this.step = step;
		this.totalSteps = totalSteps;
		this.strictMode = strictMode;
		this.failReason = failReason;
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
	
	public FailReason getFailReason() {
		return failReason;
	}
	
	public enum FailReason {
		/** Player clicked the wrong inventory **/
		WRONG_INVENTORY,
		
		/** Player clicked the wrong item **/
		WRONG_ITEM,
		
		/** Player clicked the wrong slot **/
		WRONG_SLOT, 
		
		/** Time ran out before the verification was completed **/
		TIME_OUT,
		
		/** Player left the server during captcha verification **/
		LEFT_SERVER;
	}

}
