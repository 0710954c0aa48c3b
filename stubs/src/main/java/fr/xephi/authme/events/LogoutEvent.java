// Stand-in for AuthMe's fr.xephi.authme.events.LogoutEvent, raised when a player logs out.
package fr.xephi.authme.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LogoutEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    public LogoutEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
