// The start: runs the stand-in server in a working folder (run/ by default) with the built plugin
// jar copied into its plugins/ and the stand-in plugins named on the command line, on lines read
// from standard input until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;

import fr.xephi.authme.api.v3.AuthMeApi;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        File folder = new File("run");
        File jar = new File("bettercaptcha/target/BetterCaptcha.jar");
        List<String> standIns = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir")) {
                folder = new File(args[++i]);
            } else if (args[i].equals("--jar")) {
                jar = new File(args[++i]);
            } else {
                standIns.add(args[i]);
            }
        }
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        StandInServer server = new StandInServer(folder, System.out);
        server.start(standIns);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                server.print("> " + line.trim());
                try {
                    run(server, line.replaceAll("^\\s+", ""));
                } catch (RuntimeException e) {
                    server.print("[Server] Cannot run that line: " + e);
                }
            }
        }
        server.shutdown();
        System.exit(0);
    }

    /**
     * Runs one line: a player's doing, a tick, or else a console command. A tab line completes its
     * last word, a new one when the line ends with a space.
     */
    public static void run(StandInServer server, String line) {
        String[] words = line.split(" +");
        String rest = words.length > 2 ? line.split(" +", 3)[2] : "";
        switch (words[0]) {
            case "join":
                server.join(words[1], words.length > 2 && words[2].equals("op"));
                return;
            case "tick":
                server.tick(Integer.parseInt(words[1]));
                return;
            case "perm":
                server.grant(words[1], words[2]);
                return;
            case "tab":
                CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : server.getPlayerExact(words[1]);
                server.print(sender == null ? "[Server] No player online by that name"
                        : "[Server] completions: " + server.tabComplete(sender, rest));
                return;
            case "quit": case "click": case "close": case "chat": case "cmd": case "eat": case "fly":
            case "teleport": case "break": case "place": case "damage": case "login": case "logout":
                break;
            default:
                server.dispatchCommand(server.getConsoleSender(), line);
                return;
        }
        StandInPlayer player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
        if (player == null) {
            server.print("[Server] No player online by that name");
            return;
        }
        switch (words[0]) {
            case "quit":
                server.quit(player);
                break;
            case "click":
                report(server, player, "click", server.click(player, Integer.parseInt(words[2])));
                break;
            case "close":
                player.closeInventory();
                break;
            case "chat":
                // Fired on this thread, where a Bukkit server fires chat off the main thread.
                if (act(server, player, "chat", new AsyncPlayerChatEvent(player))) {
                    server.print("<" + player.getName() + "> " + rest);
                }
                break;
            case "cmd":
                // The event holds no message, so a listener cannot change the command as in
                // Bukkit.
                if (act(server, player, "cmd", new PlayerCommandPreprocessEvent(player))) {
                    server.dispatchCommand(player, rest);
                }
                break;
            case "eat":
                act(server, player, "eat", new PlayerItemConsumeEvent(player));
                break;
            case "fly":
                act(server, player, "fly", new PlayerToggleFlightEvent(player, true));
                break;
            case "teleport":
                act(server, player, "teleport", new PlayerTeleportEvent(player, PlayerTeleportEvent.TeleportCause
                        .valueOf(words.length > 2 ? words[2].toUpperCase() : "UNKNOWN")));
                break;
            case "break":
                act(server, player, "break", new BlockBreakEvent(player));
                break;
            case "place":
                act(server, player, "place", new BlockPlaceEvent(player));
                break;
            case "damage":
                act(server, player, "damage", new EntityDamageEvent(player));
                break;
            default:
                if (!server.getPluginManager().isPluginEnabled("AuthMe")) {
                    server.print("[Server] AuthMe is not loaded");
                } else if (words[0].equals("login")) {
                    AuthMeApi.getInstance().forceLogin(player);
                } else {
                    AuthMeApi.getInstance().forceLogout(player);
                }
        }
    }

    private static boolean act(StandInServer server, StandInPlayer player, String doing, Event event) {
        server.getPluginManager().callEvent(event);
        return report(server, player, doing, (Cancellable) event);
    }

    private static boolean report(StandInServer server, StandInPlayer player, String doing, Cancellable event) {
        server.print("[" + player.getName() + "] " + doing + (event.isCancelled() ? ": cancelled" : ": done"));
        return !event.isCancelled();
    }
}
