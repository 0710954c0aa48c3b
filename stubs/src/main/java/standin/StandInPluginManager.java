// The stand-in server's plugin manager, in place of a Minecraft server's: plugins by name, event
// handlers and permissions.
package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<JavaPlugin> enabledOrder = new ArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    void add(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /** The plugins in the order they were enabled. */
    public List<JavaPlugin> getEnabledOrder() {
        return new ArrayList<>(enabledOrder);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name) && plugins.get(name).isEnabled();
    }

    public void enablePlugin(JavaPlugin plugin) {
        server.print("[Server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        enabledOrder.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            server.error("Error occurred while enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then cancels the plugin's tasks and takes off its handlers. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            server.print("[Server] Disabling " + plugin.getName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable e) {
                server.error("Error occurred while disabling " + plugin.getName(), e);
            }
            server.getScheduler().cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }

    /** Puts each @EventHandler method under the HandlerList of its event class. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit also takes the listener class's own private methods and throws when the plugin is
        // not enabled; this stub sees only public methods and accepts a disabled plugin.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlerListOf(method.getParameterTypes()[0]).register(new RegisteredListener(listener, method, plugin));
            }
        }
    }

    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null; type = type.getSuperclass()) {
            try {
                return (HandlerList) type.getDeclaredMethod("getHandlerList").invoke(null);
            } catch (NoSuchMethodException e) {
                // Bukkit looks for the list in the superclasses too.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList method in " + eventClass.getName());
    }

    /** Calls each handler in turn; one that throws is logged and the rest still run. */
    @Override
    public void callEvent(Event event) {
        // Bukkit throws IllegalStateException when an asynchronous event is called on the main
        // thread or a synchronous one off it; this stub checks no thread.
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            if (registered.getPlugin().isEnabled()) {
                try {
                    registered.callEvent(event);
                } catch (Throwable e) {
                    server.error("Could not pass event " + event.getEventName() + " to " + registered.getPlugin().getName(), e);
                }
            }
        }
    }

    @Override
    public void addPermission(Permission permission) {
        if (permissions.containsKey(permission.getName().toLowerCase())) {
            throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
        }
        permissions.put(permission.getName().toLowerCase(), permission);
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }
}
