/*
 * Checks the captcha plugin's rules end to end. Most tests write captcha.yml, start a TestServer
 * in a temporary folder and drive it with console lines. They then assert on console output, on
 * the plugin's captcha and player maps and on the recorded captcha events. The field s holds the
 * running server so that stop can shut it down after each test, and a test that starts an extra
 * server must shut that one itself.
 */
package com.selnebex.bettercaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.bettercaptcha.api.BetterCaptchaAPI;
import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.others.CaptchaData;
import com.selnebex.bettercaptcha.others.ItemData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * The rules that the jobs rest on.
 */
class RulesTest {
    /**
     * Base64 texture value for the custom_head items; the item test checks the skin URL the plugin
     * sets from it.
     */
    static final String TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWJjIn19fQ==";
    @TempDir
    File folder;
    /**
     * Server started by the current test, kept here so stop shuts it down even when an assertion
     * fails.
     */
    TestServer s;

    @AfterEach
    void stop() {
        if (s != null) {
            s.server.shutdown();
        }
    }

    /**
     * Builds one enabled section under Captchas at two-space indent, titled '{NAME}', with the
     * items quoted in a flow list; for example captcha("a", "RANDOM", 2, "STONE", "DIRT") gives
     * Amount: 2 and Items: ['STONE', 'DIRT']. A key appended after it needs four spaces to join
     * the same section.
     */
    static String captcha(String id, String type, int amount, String... items) {
        return "  " + id + ":\n    Enabled: true\n    Type: " + type + "\n    Title: '{NAME}'\n    Amount: " + amount
                + "\n    Items: ['" + String.join("', '", items) + "']\n";
    }

    /**
     * Names of count Material constants in declaration order, starting after the first one; fewer
     * come back when the enum holds fewer than count + 1.
     */
    static String[] materials(int count) {
        return Arrays.stream(Material.values()).skip(1).limit(count).map(Material::name).toArray(String[]::new);
    }

    @Test
    void loadCaptchasRefusesBadSectionsAndHoldsAmount() throws Exception {
        // Seven sections in one file: bad has an unknown type, few has only as many items as its
        // amount, nosel selects an unknown material, heads needs BetterHeads, which this server
        // doesn't load, and notype has no Type. Only full and unique are valid. The Selected line
        // belongs to nosel, the section written just before it.
        TestServer.write(folder, "captcha.yml", "Captchas:\n" + captcha("bad", "SQUARE", 1, "STONE", "DIRT")
                + captcha("few", "RANDOM", 2, "STONE", "DIRT") + captcha("nosel", "STATIC", 0, "STONE")
                + "    Selected: NOT_A_THING\n" + captcha("heads", "BETTER_HEADS", 1)
                + captcha("full", "RANDOM", 60, materials(54)) + captcha("unique", "UNIQUE", 5, "STONE", "DIRT")
                + "  notype:\n    Enabled: true\n    Items: [STONE]\n");
        // Output captured while the plugin was enabling holds the warnings from loading the
        // captchas.
        String out = (s = new TestServer(folder)).output();
        assertTrue(out.contains("Captcha type for 'bad' is not valid. Available types: [UNIQUE, RANDOM, STATIC, BETTER_HEADS]"));
        assertTrue(out.contains("Captcha type for 'notype' is not valid."));
        // Two items with Amount 2 are refused, so the item count must be larger than the amount.
        assertTrue(out.contains("Items amount for 'few' captcha is less than amount specified. Disabling.."));
        assertTrue(out.contains("Selected item for 'nosel' captcha is not valid. Disabling.."));
        assertTrue(out.contains("BetterHeads is required for 'heads' captcha. Disabling.."));
        // Only the two valid sections stay in the captcha map.
        assertEquals(new HashSet<>(Arrays.asList("full", "unique")), BetterCaptcha.getInstance().getCaptchaMap().keySet());
        // An amount of 60 with 54 items is held to 53, one below the item count, rather than
        // refused.
        assertEquals(53, BetterCaptcha.getInstance().getCaptchaMap().get("full").getAmount());
        // The UNIQUE section's Amount of 5 is read as 0.
        assertEquals(0, BetterCaptcha.getInstance().getCaptchaMap().get("unique").getAmount());
        // All 54 slots must hold an item, each of a different material; an empty slot gives null
        // and ends the test on getType.
        Inventory full = BetterCaptcha.getInstance().createCaptchaInventory("full", false);
        Set<Material> shown = new HashSet<>();
        for (int slot = 0; slot < 54; slot++) {
            shown.add(full.getItem(slot).getType());
        }
        assertEquals(54, shown.size());
    }

    @Test
    void withNoCaptchaEnabledThePluginDisablesItself() throws Exception {
        // The only section is disabled, so no captcha can load.
        TestServer.write(folder, "captcha.yml", "Captchas:\n  one:\n    Enabled: false\n    Type: UNIQUE\n");
        s = new TestServer(folder);
        assertTrue(s.output().contains("Plugin was enabled successfully but all captchas are disabled in captcha.yml"));
        // After the warning the plugin turns itself off, and a join five ticks later opens
        // nothing.
        assertFalse(BetterCaptcha.getInstance().isEnabled());
        s.run("join Steve", "tick 5");
        assertTrue(s.player("Steve").opened.isEmpty());
    }

    @Test
    void autoUpdateAddsMissingKeysUnderTheHeader() throws Exception {
        // A first run writes the default config.yml; that server is shut down here because s
        // doesn't hold it.
        new TestServer(folder).server.shutdown();
        File configFile = new File(folder, "plugins/BetterCaptcha/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        // Setting the key to null removes it, so the next start finds it missing.
        config.set("Messages.Stop.Bulk", null);
        config.save(configFile);
        s = new TestServer(folder);
        assertTrue(s.output().contains("[Auto-update] Adding default configuration in path: Messages.Stop.Bulk"));
        String saved = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
        // The rewritten file keeps the header banner at the top and has the default Bulk message
        // back.
        assertTrue(saved.startsWith("#            ___      _   _"));
        assertEquals("&aStopped captcha process for {STOPPED} players!", YamlConfiguration.loadConfiguration(configFile).getString("Messages.Stop.Bulk"));
    }

    @Test
    void itemFormsAndRepeatedMaterials() throws Exception {
        // The entries are an unknown material, a duplicate, a legacy name, a material with a
        // display name, custom_head with and without a name, and better_heads|1 while BetterHeads
        // isn't loaded.
        TestServer.write(folder, "captcha.yml", "Captchas:\n" + captcha("items", "UNIQUE", 0, "NOT_A_THING", "STONE", "STONE",
                "WATCH", "DIAMOND|&bShiny", "custom_head|" + TEXTURE + "|&6Gold", "custom_head|" + TEXTURE, "better_heads|1"));
        s = new TestServer(folder);
        CaptchaData captcha = BetterCaptcha.getInstance().getCaptchaMap().get("items");
        // Five items are left from eight entries, in order: the unknown material, the second STONE
        // and the better_heads entry give none, and WATCH becomes CLOCK.
        assertEquals(Arrays.asList(Material.STONE, Material.CLOCK, Material.DIAMOND, Material.PLAYER_HEAD, Material.PLAYER_HEAD),
                captcha.getItems().stream().map(item -> item.getItemStack().getType()).collect(Collectors.toList()));
        // getName is the material name for plain items and the colourless display name for named
        // ones; a custom head without a name is called Unnamed Head.
        assertEquals(Arrays.asList("STONE", "CLOCK", "Shiny", "Gold", "Unnamed Head"),
                captcha.getItems().stream().map(ItemData::getName).collect(Collectors.toList()));
        // The item's display name keeps its colour, with & turned into the section sign.
        assertEquals("\u00a7bShiny", captcha.getItems().get(2).getItemStack().getItemMeta().getDisplayName());
        SkullMeta head = (SkullMeta) captcha.getItems().get(3).getItemStack().getItemMeta();
        assertEquals("\u00a76Gold", head.getDisplayName());
        // The head's profile carries the skin URL taken from the texture value.
        assertEquals("http://textures.minecraft.net/texture/abc", head.getOwnerProfile().getTextures().getSkin().toString());
    }

    @Test
    void strictClicksFailOnEmptySlotsAndOutsideLenientOnesAreIgnored() throws Exception {
        TestServer.write(folder, "captcha.yml", TestServer.ONE_RANDOM);
        (s = new TestServer(folder)).run("join Steve", "join Bob", "tick 2");
        // Steve clicks an empty slot and Bob clicks -999, the slot value Bukkit uses for a click
        // outside the window.
        s.run("click Steve " + TestServer.otherSlot(s.player("Steve"), false), "click Bob -999");
        // With strict clicks the two fail, in order, as WRONG_SLOT and WRONG_INVENTORY.
        assertEquals(Arrays.asList(FailCaptchaEvent.FailReason.WRONG_SLOT, FailCaptchaEvent.FailReason.WRONG_INVENTORY),
                s.events(FailCaptchaEvent.class).stream().map(FailCaptchaEvent::getFailReason).collect(Collectors.toList()));
        s.set("config.yml", "Options.Strict-click", false);
        // After the reload in set, the start command gives Steve a captcha again.
        s.run("bettercaptcha start Steve", "tick 2");
        s.run("click Steve " + TestServer.otherSlot(s.player("Steve"), false), "click Steve -999");
        // With Strict-click off both clicks are ignored: no new fail event is recorded and the
        // captcha stays pending.
        assertEquals(2, s.events(FailCaptchaEvent.class).size());
        assertTrue(BetterCaptchaAPI.hasPendingCaptcha(s.player("Steve")));
    }

    /** Joins, solves and quits, then tells whether a rejoin skipped the captcha. */
    boolean rejoinSkips(String name, int ticksAway) {
        int starts = s.events(StartCaptchaEvent.class).size();
        s.run("join " + name);
        s.solve(name);
        // The quit, the wait of ticksAway ticks and the rejoin run in that order.
        s.run("quit " + name, "tick " + ticksAway, "join " + name);
        // If the rejoin started a captcha too, the count is starts + 2 and this gives false.
        return s.events(StartCaptchaEvent.class).size() == starts + 1;
    }

    @Test
    void cacheFollowsPermissionExpiryAndOptions() throws Exception {
        TestServer.write(folder, "captcha.yml", TestServer.ONE_RANDOM);
        s = new TestServer(folder);
        // With the default config a rejoin after 199 ticks skips the captcha and one after 200
        // doesn't, so the cache lasts more than 199 and at most 200 ticks.
        assertTrue(rejoinSkips("Ann", 199));
        assertFalse(rejoinSkips("Ben", 200));
        s.set("config.yml", "Permissions.Cache", "bettercaptcha.cache");
        // Eve and Fay also hold the permission, so their later failures come from the cache
        // options rather than from missing it.
        s.run("perm Cid bettercaptcha.cache", "perm Eve bettercaptcha.cache", "perm Fay bettercaptcha.cache");
        // Once a cache permission is set, only players holding it are cached: Cid skips and Dan,
        // without it, doesn't.
        assertTrue(rejoinSkips("Cid", 0));
        assertFalse(rejoinSkips("Dan", 0));
        s.set("config.yml", "Options.Cache.Enabled", false);
        // Turning the cache off stops skipping even for a player with the permission.
        assertFalse(rejoinSkips("Eve", 0));
        s.set("config.yml", "Options.Cache.Enabled", true);
        // A time of 0 is warned about on reload and turns the cache off, as Fay's rejoin shows.
        s.set("config.yml", "Options.Cache.Time", 0);
        assertTrue(s.output().contains("Cache option is enabled but time is zero or lower. Disabling cache option.."));
        assertFalse(rejoinSkips("Fay", 0));
    }

    @Test
    void cancelledStartOrCompleteLeavesThePlayerAsBefore() throws Exception {
        TestServer.write(folder, "captcha.yml", TestServer.ONE_RANDOM);
        s = new TestServer(folder);
        // The flags are read each time an event fires, so Bob's join fires a start event that is
        // cancelled.
        s.cancelStart = true;
        s.run("join Bob", "tick 2");
        // A cancelled start leaves no pending captcha and opens no inventory.
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(s.player("Bob")));
        assertTrue(s.player("Bob").opened.isEmpty());
        s.cancelStart = false;
        s.cancelComplete = true;
        s.run("join Steve", "tick 2");
        StandInPlayer steve = s.player("Steve");
        // The inventory open before the correct click, compared with the one open after it.
        Inventory shown = TestServer.top(steve);
        s.run("click Steve " + TestServer.correctSlot(steve));
        // With the complete event cancelled, the correct click must leave Steve pending, at step 1
        // and with the same inventory open.
        assertTrue(BetterCaptchaAPI.hasPendingCaptcha(steve));
        assertEquals(1, BetterCaptcha.getInstance().getDataMap().get(steve.getUniqueId()).getStep());
        assertEquals(shown, TestServer.top(steve));
    }

    @Test
    void reloadTurnsARestrictionOffAndOnWithoutRegisteringTwice() throws Exception {
        // No captcha.yml is written before this server starts.
        s = new TestServer(folder);
        // Chat blocking is on at start, so exactly one chat listener is registered.
        assertEquals(1, AsyncPlayerChatEvent.getHandlerList().getRegisteredListeners().length);
        s.set("config.yml", "Options.Block.Chat", false);
        // The reload inside set unregisters the chat listener once blocking is off.
        assertEquals(0, AsyncPlayerChatEvent.getHandlerList().getRegisteredListeners().length);
        s.set("config.yml", "Options.Block.Chat", true);
        // A further reload with blocking still on must keep one listener rather than register a
        // second.
        s.run("bettercaptcha reload");
        assertEquals(1, AsyncPlayerChatEvent.getHandlerList().getRegisteredListeners().length);
        s.run("join Steve", "chat Steve hi");
        // Steve's chat right after joining is cancelled by the listener registered again.
        assertTrue(s.output().contains("[Steve] chat: cancelled"));
    }
}
