// Stand-in for org.bukkit.event.Event of the Bukkit 1.19 API.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
