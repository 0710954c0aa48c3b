// The stand-in server, in place of a Minecraft server: loads the plugins of its plugins/ folder
// and the named stand-in plugins, runs their events, ticks, commands and players, and prints
// what the console logs and what players see and hear.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;

/**
 * Stands in for a Bukkit server without Minecraft. Constructing it makes it the Bukkit server.
 * start then loads plugins from jars, folders or bundled yml resources, registers their commands
 * under lowercase names, and enables each plugin after any depend or soft-depend plugin still
 * waiting; when a cycle leaves no such choice, the first waiting plugin goes next. Players sit in
 * a join-ordered map keyed by UUID. join and quit fire events through the plugin manager, tick
 * drives the scheduler, and shutdown disables plugins in reverse enable order. Every console line
 * goes through print, which strips colours and locks the stream so that lines from several threads
 * don't interleave.
 */
public class StandInServer implements Server {
    private final File folder;
    private final PrintStream out;
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    /** What the console was sent, and the command lines that it ran. */
    public final List<String> consoleMessages = new ArrayList<>(), consoleCommands = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            print(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Prints a line on the console, colours stripped. */
    public void print(String line) {
        synchronized (out) {
            out.println(ChatColor.stripColor(line));
        }
    }

    /**
     * Loads every jar in plugins/ and the named stand-in plugins, then enables them all.
     */
    public void start(List<String> standIns) throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                load(jar);
            }
        }
        for (String name : standIns) {
            loadStandIn(name);
        }
        enablePlugins();
        print("[Server] Done! Type a line: a console command, or a player's doing (see README).");
    }

    /** Loads a plugin from its jar, or from a folder holding its plugin.yml and classes. */
    public JavaPlugin load(File jarOrFolder) throws Exception {
        PluginDescriptionFile description;
        if (jarOrFolder.isDirectory()) {
            try (InputStream in = Files.newInputStream(new File(jarOrFolder, "plugin.yml").toPath())) {
                description = new PluginDescriptionFile(in);
            }
        } else {
            try (JarFile jar = new JarFile(jarOrFolder); InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
        }
        PluginClassLoader loader = new PluginClassLoader(jarOrFolder.toURI().toURL());
        loaders.add(loader);
        return load(description, loader);
    }

    /** Loads one of the stand-in plugins in stubs/ by its name: AuthMe, PlaceholderAPI or BetterHeads. */
    public JavaPlugin loadStandIn(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/standin/" + name + ".yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No stand-in plugin named " + name);
            }
            return load(new PluginDescriptionFile(in), getClass().getClassLoader());
        }
    }

    private JavaPlugin load(PluginDescriptionFile description, ClassLoader loader) throws Exception {
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()), loader);
        for (String command : description.getCommands().keySet()) {
            commands.put(command.toLowerCase(), new PluginCommand(command, plugin));
        }
        pluginManager.add(plugin);
        print("[Server] Loading " + description.getName() + " v" + description.getVersion());
        return plugin;
    }

    /**
     * A plugin's class loader: its own classes first, then those of the other plugins loaded from
     * jars or folders, as a Bukkit server's plugin class loaders do. Resources come from its own jar.
     */
    private class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jarOrFolder) {
            super(new URL[]{jarOrFolder}, StandInServer.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwnClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : loaders) {
                    if (other != this) {
                        try {
                            return other.findOwnClass(name);
                        } catch (ClassNotFoundException notThere) {
                            // Try the next plugin.
                        }
                    }
                }
                throw e;
            }
        }

        private Class<?> findOwnClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    /** Enables the loaded plugins, each after the dependencies and soft dependencies that are loaded. */
    public void enablePlugins() {
        List<JavaPlugin> waiting = new ArrayList<>(pluginManager.getPlugins());
        while (!waiting.isEmpty()) {
            JavaPlugin next = waiting.get(0);
            for (JavaPlugin plugin : waiting) {
                List<String> dependencies = new ArrayList<>(plugin.getDescription().getDepend());
                dependencies.addAll(plugin.getDescription().getSoftDepend());
                if (dependencies.stream().noneMatch(name -> waiting.stream()
                        .anyMatch(other -> other.getName().equals(name)))) {
                    next = plugin;
                    break;
                }
            }
            waiting.remove(next);
            pluginManager.enablePlugin(next);
        }
    }

    public void shutdown() {
        List<JavaPlugin> plugins = pluginManager.getEnabledOrder();
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        print("[Server] Stopped");
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public StandInPlayer join(String name, boolean op) {
        if (getPlayerExact(name) != null) {
            print("[Server] " + name + " is online already");
            return null;
        }
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.put(player.getUniqueId(), player);
        print("[Server] " + name + (op ? " (op)" : "") + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandInPlayer player) {
        if (players.containsKey(player.getUniqueId())) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(player.getUniqueId());
            player.setOnline(false);
            print("[Server] " + player.getName() + " left the game");
        }
    }

    /** Grants a permission node to a player by name, kept across sessions as a permissions plugin does. */
    public void grant(String name, String node) {
        grants.computeIfAbsent(name.toLowerCase(), key -> new HashSet<>()).add(node.toLowerCase());
    }

    boolean isGranted(String name, String node) {
        return grants.getOrDefault(name.toLowerCase(), new HashSet<>()).contains(node.toLowerCase());
    }

    /** A click on a raw slot of the player's open window, or outside it (-999). */
    public InventoryClickEvent click(StandInPlayer player, int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot);
        pluginManager.callEvent(event);
        return event;
    }

    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        return command == null ? new ArrayList<>() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        print("[Server] " + sender.getName() + " issued server command: /" + commandLine);
        if (sender == console) {
            consoleCommands.add(commandLine);
        }
        String[] parts = commandLine.trim().split(" +");
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // Vanilla say sends the text, with the sender's name in brackets, to every player. Here
        // the text is only printed on the console under [Server], and no player receives it.
        if (parts[0].equalsIgnoreCase("say")) {
            print("[Server] " + String.join(" ", args));
            return true;
        }
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], args);
        } catch (Throwable e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            error("Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getName(), e);
            return false;
        }
    }

    void error(String what, Throwable e) {
        print("[Server] " + what);
        synchronized (out) {
            e.printStackTrace(out);
        }
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.19.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.19.4-R0.1-SNAPSHOT";
    }

    /** Offline mode: a player's UUID follows from the name. */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /** A player online under that name, or else the first whose name starts with it. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        // Among prefix matches, the Bukkit server takes the name closest in length to the given
        // text, while this takes the first match in join order. With Alexander and Alex2 online,
        // "Alex" gives Alex2 on a real server but whichever of the two joined first here.
        return players.values().stream().filter(player -> player.getName().toLowerCase()
                .startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandInProfile(uniqueId, name);
    }
}
