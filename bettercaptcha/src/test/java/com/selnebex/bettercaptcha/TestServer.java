/*
 * Runs a server in a temporary folder, loading BetterCaptcha from the build output plus any extra
 * plugins named, and drives it through console lines such as join, tick, click and bettercaptcha
 * commands. Console output is kept in memory for assertions. The instance listens for start,
 * complete and fail events, records them in firing order and cancels start or complete when its
 * flag is set. Files go in with write before construction and change with set afterwards, which
 * reloads the plugin.
 */
package com.selnebex.bettercaptcha;

import com.selnebex.bettercaptcha.api.events.CompleteCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.others.CaptchaHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;

import standin.Console;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * The stand-in server in a folder, with the plugin loaded from its build output by its plugin.yml,
 * driven by console lines. It records the captcha events and can cancel them.
 */
class TestServer implements Listener {
    /**
     * Smallest valid captcha.yml used by most tests: one RANDOM captcha over three items with
     * amount 2, so the items exceed the amount.
     */
    static final String ONE_RANDOM = "Captchas:\n  one:\n    Enabled: true\n    Type: RANDOM\n"
            + "    Title: '&8Click the {NAME}'\n    Amount: 2\n    Items: [STONE, DIRT, SAND]\n";
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final File folder;
    final StandInServer server;
    final List<Event> events = new ArrayList<>();
    /**
     * Read when each start or complete event fires, so a test can switch them between console
     * lines.
     */
    boolean cancelStart, cancelComplete;

    TestServer(File folder, String... standIns) throws Exception {
        this.folder = folder;
        server = new StandInServer(folder, new PrintStream(output, true, "UTF-8"));
        // The plugin classes come from target/classes, so the main build must have run first.
        server.load(new File("target/classes"));
        for (String name : standIns) {
            server.loadStandIn(name);
        }
        server.enablePlugins();
        // Only an enabled plugin gets this listener; when every captcha is disabled the plugin
        // turns itself off while enabling and no events are recorded.
        if (BetterCaptcha.getInstance().isEnabled()) {
            server.getPluginManager().registerEvents(this, BetterCaptcha.getInstance());
        }
    }

    /** Writes a plugin file before the server starts. */
    static void write(File folder, String file, String text) throws Exception {
        File out = new File(folder, "plugins/BetterCaptcha/" + file);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Changes a key of a plugin file, as a server admin does, and reloads. */
    void set(String file, String path, Object value) throws Exception {
        File configFile = new File(folder, "plugins/BetterCaptcha/" + file);
        YamlConfiguration configuration = YamlConfiguration.loadConfiguration(configFile);
        // A null value removes the key.
        configuration.set(path, value);
        configuration.save(configFile);
        run("bettercaptcha reload");
    }

    void run(String... lines) {
        for (String line : lines) {
            Console.run(server, line);
        }
    }

    String output() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    StandInPlayer player(String name) {
        return server.getPlayerExact(name);
    }

    static Inventory top(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    static int correctSlot(StandInPlayer player) {
        // Valid only while a captcha inventory is on top, since its holder is cast to
        // CaptchaHolder.
        return ((CaptchaHolder) top(player).getHolder()).getCorrect();
    }

    /** A filled slot other than the correct one, or an empty one. */
    static int otherSlot(StandInPlayer player, boolean filled) {
        // Scans upward from slot 0; for example, with slot 0 correct and slot 1 empty, asking for
        // an empty slot gives 1.
        for (int slot = 0; ; slot++) {
            if (slot != correctSlot(player) && (top(player).getItem(slot) != null) == filled) {
                return slot;
            }
        }
    }

    /** Opens each step and clicks its correct slot. */
    void solve(String name) {
        // Each step waits two ticks for its inventory to open before clicking; the number of steps
        // comes from the plugin's totalSteps.
        for (int step = 1; step <= BetterCaptcha.getInstance().totalSteps; step++) {
            run("tick 2");
            run("click " + name + " " + correctSlot(player(name)));
        }
    }

    <T extends Event> List<T> events(Class<T> type) {
        return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    @EventHandler
    public void onStart(StartCaptchaEvent event) {
        events.add(event);
        // The event is recorded before the flag is applied, so cancelled starts are recorded too.
        event.setCancelled(cancelStart);
    }

    @EventHandler
    public void onComplete(CompleteCaptchaEvent event) {
        events.add(event);
        event.setCancelled(cancelComplete);
    }

    @EventHandler
    public void onFail(FailCaptchaEvent event) {
        events.add(event);
    }
}
