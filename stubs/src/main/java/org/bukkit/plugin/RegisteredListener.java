// Stand-in for org.bukkit.plugin.RegisteredListener of the Bukkit 1.19 API: one @EventHandler
// method of a listener.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final Method method;
    private final Plugin plugin;

    public RegisteredListener(Listener listener, Method method, Plugin plugin) {
        this.listener = listener;
        this.method = method;
        this.plugin = plugin;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * Unlike Bukkit, this skips priority and ignoreCancelled and rethrows the handler's own
     * exception, not wrapped in EventException.
     */
    public void callEvent(Event event) throws Throwable {
        if (method.getParameterTypes()[0].isInstance(event)) {
            try {
                method.setAccessible(true);
                method.invoke(listener, event);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
