// Stand-in for org.bukkit.event.entity.EntityDamageEvent of the Bukkit 1.19 API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * No DamageCause or damage amount here, unlike Bukkit's constructor, which takes both.
 */
public class EntityDamageEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Entity entity;
    private boolean cancel;

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public Entity getEntity() {
        return entity;
    }

    public EntityDamageEvent(Entity damagee) {
        this.entity = damagee;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
