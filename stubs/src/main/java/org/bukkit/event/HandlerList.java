// Stand-in for org.bukkit.event.HandlerList of the Bukkit 1.19 API: the handlers of one event type.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * register accepts the same RegisteredListener twice, where Bukkit throws IllegalStateException.
 */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
    }

    public synchronized void unregister(Listener listener) {
        handlers.removeIf(registered -> registered.getListener() == listener);
    }

    public synchronized void unregister(Plugin plugin) {
        handlers.removeIf(registered -> registered.getPlugin() == plugin);
    }

    public static void unregisterAll(Listener listener) {
        synchronized (ALL) {
            ALL.forEach(list -> list.unregister(listener));
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            ALL.forEach(list -> list.unregister(plugin));
        }
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }
}
