/*
 * Drives the plugin through a scripted test server, one test per feature. These cover startup, the
 * join-to-solve flow, failure by wrong click, timeout or quit, and the restrictions while a
 * captcha is pending. Others cover the admin command with each subcommand and refusal, the API,
 * shutdown, the update check and metrics. Each test gets a fresh data folder. Script lines such as
 * join, tick or click are played in order, and results are read from recorded events, messages,
 * sounds and console output.
 */
package com.selnebex.bettercaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.bettercaptcha.api.BetterCaptchaAPI;
import com.selnebex.bettercaptcha.api.events.CompleteCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;
import com.selnebex.bettercaptcha.utils.AlonsoUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * One test for each job of the plugin without other plugins installed.
 */
class JobsTest {
    @TempDir
    File folder;
    /**
     * Held so that stop can shut the server down; a test that shuts it down itself sets it to
     * null.
     */
    TestServer s;

    TestServer start() throws Exception {
        return s = new TestServer(folder);
    }

    /**
     * The captcha file is written before the server starts, so the plugin loads it instead of
     * writing its default.
     */
    TestServer startOne() throws Exception {
        TestServer.write(folder, "captcha.yml", TestServer.ONE_RANDOM);
        return start();
    }

    @AfterEach
    void stop() {
        if (s != null) {
            s.server.shutdown();
        }
    }

    /**
     * Returns the last message the player received, and fails with an index error when there is
     * none.
     */
    static String last(StandInPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }

    /**
     * Startup logs the version and an unknown-fork note, writes both default files and loads each
     * enabled default captcha; heads is disabled and skipped.
     */
    @Test
    void enableWritesDefaultsLoadsEachCaptchaAndRegistersTheCommand() throws Exception {
        String out = start().output();
        assertTrue(out.contains("Running plugin BetterCaptcha v1.0.0"));
        assertTrue(out.contains("You are using an unknown fork (StandIn)"));
        assertTrue(new File(folder, "plugins/BetterCaptcha/config.yml").isFile());
        assertTrue(new File(folder, "plugins/BetterCaptcha/captcha.yml").isFile());
        for (String loaded : Arrays.asList("random", "static", "unique")) {
            assertTrue(out.contains("Loaded '" + loaded + " captcha with type " + loaded.toUpperCase()));
        }
        assertTrue(out.contains("Captcha 'heads' is not enabled. Skipping.."));
        s.run("bettercaptcha status");
        assertTrue(s.output().contains("Captcha is enabled! New players will require to complete captcha."));
        // A second server built with a newer Bukkit version string makes getServerVersion answer
        // v2_0.
        new StandInServer(folder, System.out) {
            @Override
            public String getBukkitVersion() {
                return "1.21.7-R0.1-SNAPSHOT";
            }
        };
        assertEquals(AlonsoUtils.ServerVersion.v2_0, AlonsoUtils.getServerVersion());
    }

    @Test
    void joinOpensTheCaptchaTwoTicksLater() throws Exception {
        startOne().run("join Steve");
        StandInPlayer steve = s.player("Steve");
        assertEquals(StartCaptchaEvent.StartReason.JOIN_SERVER, s.events(StartCaptchaEvent.class).get(0).getStartReason());
        assertEquals(Collections.singletonList(Sound.BLOCK_CHEST_OPEN), steve.sounds);
        // The start event and the chest sound come on join, but nothing is open until two ticks
        // pass.
        assertTrue(steve.opened.isEmpty());
        s.run("tick 2");
        Inventory captcha = TestServer.top(steve);
        assertEquals(54, captcha.getSize());
        // The title names the material of the correct item, and three slots hold items.
        assertEquals("Click the " + captcha.getItem(TestServer.correctSlot(steve)).getType(),
                ChatColor.stripColor(steve.getOpenInventory().getTitle()));
        assertEquals(3, countItems(captcha));
    }

    /**
     * Counts the non-empty slots.
     */
    static long countItems(Inventory inventory) {
        long count = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            count += inventory.getItem(slot) == null ? 0 : 1;
        }
        return count;
    }

    @Test
    void solvingEveryStepCompletesWithMessageSoundAndCommands() throws Exception {
        startOne().run("join Steve", "tick 2");
        StandInPlayer steve = s.player("Steve");
        // The first correct click finishes step 1 only; the captcha stays pending, and the next
        // step opens after two more ticks.
        s.run("click Steve " + TestServer.correctSlot(steve));
        CompleteCaptchaEvent first = s.events(CompleteCaptchaEvent.class).get(0);
        assertEquals(CompleteCaptchaEvent.CompleteReason.PLAYER_INPUT, first.getCompleteReason());
        assertEquals(1, first.getStep());
        assertTrue(BetterCaptchaAPI.hasPendingCaptcha(steve));
        s.run("tick 2");
        s.run("click Steve " + TestServer.correctSlot(steve));
        assertEquals(2, s.events(CompleteCaptchaEvent.class).get(1).getStep());
        // Finishing the last step sends the success message, plays the level-up sound and runs
        // exactly one console command naming the player and their UUID.
        assertEquals("\u00a7aCaptcha completed, Steve. Have fun!", last(steve));
        assertTrue(steve.sounds.contains(Sound.ENTITY_PLAYER_LEVELUP));
        assertEquals(Collections.singletonList("say Steve (" + steve.getUniqueId() + ") passed the captcha"), s.server.consoleCommands);
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(steve));
    }

    @Test
    void anotherItemFailsWithMessageCommandsAndKick() throws Exception {
        // Kicking is turned on before anyone joins, so the failure ends in a kick.
        startOne().set("config.yml", "Options.Fail.Kick.Enabled", true);
        s.run("join Steve", "tick 2");
        StandInPlayer steve = s.player("Steve");
        s.run("click Steve " + TestServer.otherSlot(steve, true));
        assertEquals(FailCaptchaEvent.FailReason.WRONG_ITEM, s.events(FailCaptchaEvent.class).get(0).getFailReason());
        assertTrue(steve.messages.contains("\u00a7cCaptcha failed, Steve."));
        assertTrue(steve.sounds.contains(Sound.ENTITY_VILLAGER_NO));
        assertTrue(s.server.consoleCommands.contains("say Steve (" + steve.getUniqueId() + ") failed the captcha"));
        // The kick reason holds two lines joined by a newline.
        assertEquals("\u00a7cYou failed the captcha, Steve.\n\u00a77Join again to try once more.", steve.kickReason);
        assertFalse(steve.isOnline());
    }

    @Test
    void noAnswerInTimeFailsAndAClosedCaptchaReopens() throws Exception {
        // Closing the captcha does not end it; ten ticks later it is opened once more.
        startOne().run("join Steve", "tick 2", "close Steve");
        StandInPlayer steve = s.player("Steve");
        int opened = steve.opened.size();
        s.run("tick 10");
        assertEquals(opened + 1, steve.opened.size());
        // Counting from the join, 2 + 10 + 180 = 192 ticks bring no failure and 212 ticks bring a
        // timeout, so the limit falls in between.
        s.run("tick 180");
        assertTrue(s.events(FailCaptchaEvent.class).isEmpty());
        s.run("tick 20");
        assertEquals(FailCaptchaEvent.FailReason.TIME_OUT, s.events(FailCaptchaEvent.class).get(0).getFailReason());
        assertTrue(steve.messages.contains("\u00a7cCaptcha failed, Steve."));
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(steve));
    }

    @Test
    void restrictionsHoldWhilePendingAndFollowAReload() throws Exception {
        // Steve is pending from the join itself, so each action is cancelled; the test server logs
        // every attempt as cancelled or done.
        start().run("join Steve", "chat Steve hello", "cmd Steve help", "eat Steve", "fly Steve", "teleport Steve command",
                "break Steve", "place Steve", "damage Steve", "teleport Steve plugin");
        String out = s.output();
        for (String doing : Arrays.asList("chat", "cmd", "eat", "fly", "teleport", "break", "place", "damage")) {
            assertTrue(out.contains("[Steve] " + doing + ": cancelled"), doing);
        }
        // A teleport with the plugin cause goes through, while the one from a command was
        // cancelled.
        assertTrue(out.contains("[Steve] teleport: done"));
        // With the chat block turned off and a new captcha started, chat passes while eating stays
        // cancelled; endsWith proves eating was the last thing logged.
        s.set("config.yml", "Options.Block.Chat", false);
        s.run("bettercaptcha start Steve", "chat Steve hello", "eat Steve");
        assertTrue(s.output().contains("<Steve> hello"));
        assertTrue(s.output().endsWith("[Steve] eat: cancelled\n"));
    }

    @Test
    void quitMidCaptchaFailsAndARejoinWithinTheCacheTimeSkipsIt() throws Exception {
        startOne().run("join Steve", "quit Steve");
        // Quitting before solving fails with LEFT_SERVER, and the rejoin then starts a second
        // captcha.
        assertEquals(FailCaptchaEvent.FailReason.LEFT_SERVER, s.events(FailCaptchaEvent.class).get(0).getFailReason());
        s.run("join Steve");
        s.solve("Steve");
        s.run("quit Steve");
        assertNull(s.player("Steve"));
        // Rejoining 100 ticks after a solved captcha falls inside the cache time, so there is no
        // third start event, just a welcome-back message and the orb sound.
        s.run("tick 100", "join Steve");
        StandInPlayer steve = s.player("Steve");
        assertEquals(2, s.events(StartCaptchaEvent.class).size());
        assertEquals("\u00a7aWelcome back Steve! You passed the captcha a moment ago.", last(steve));
        assertEquals(Collections.singletonList(Sound.ENTITY_EXPERIENCE_ORB_PICKUP), steve.sounds);
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(steve));
    }

    @Test
    void bypassPermissionSkipsTheCaptchaButOpsDoNotHaveIt() throws Exception {
        // The bypass permission is granted before joining; being op does not bring it, so only
        // Admin gets a captcha.
        start().run("perm Steve bettercaptcha.bypass", "join Steve", "join Admin op", "tick 2");
        assertEquals(1, s.events(StartCaptchaEvent.class).size());
        assertEquals("Admin", s.events(StartCaptchaEvent.class).get(0).getPlayer().getName());
        assertTrue(s.player("Steve").opened.isEmpty());
    }

    @Test
    void helpShowsAdminOrUserLinesOrRefuses() throws Exception {
        // Captchas are toggled off first so that joining does not start them for Admin and Bob.
        start().run("bettercaptcha toggle", "join Admin op", "join Bob", "cmd Admin bettercaptcha", "cmd Bob bettercaptcha");
        StandInPlayer admin = s.player("Admin"), bob = s.player("Bob");
        assertTrue(admin.messages.contains("\u00a79\u00a7lBetterCaptcha \u00a7bby \u00a79\u00a7lJohnDoe \u00a7bVersion \u00a791.0.0"));
        assertTrue(admin.messages.contains("\u00a79 /bettercaptcha reload \u00a7f- \u00a7bReload configuration"));
        // A player without the admin permission sees only the header between two blank lines and
        // hears the pickup sound.
        assertEquals(Arrays.asList(" ", "\u00a79\u00a7lBetterCaptcha \u00a7bby \u00a79\u00a7lJohnDoe \u00a7bVersion \u00a791.0.0", " "), bob.messages);
        assertEquals(Sound.ENTITY_ITEM_PICKUP, bob.sounds.get(0));
        // Once the main command needs a permission Bob lacks, he is refused.
        s.set("config.yml", "Permissions.Main", "bettercaptcha.use");
        s.run("cmd Bob bettercaptcha");
        assertEquals("\u00a7cYou do not have permission to do that.", last(bob));
    }

    @Test
    void toggleSwitchesCaptchasForJoiningPlayers() throws Exception {
        // Only Bob joins while captchas are on, so he has the one start event.
        start().run("bettercaptcha toggle", "bettercaptcha status", "join Steve", "bettercaptcha toggle", "join Bob");
        assertTrue(s.server.consoleMessages.contains("\u00a7cCaptcha has been disabled! New players won't be required to complete captcha."));
        assertTrue(s.server.consoleMessages.contains("\u00a7cCaptcha is disabled! New players won't be required to complete captcha."));
        assertTrue(s.server.consoleMessages.contains("\u00a7aCaptcha has been enabled! New players will require to complete captcha."));
        assertEquals(1, s.events(StartCaptchaEvent.class).size());
        assertEquals("Bob", s.events(StartCaptchaEvent.class).get(0).getPlayer().getName());
    }

    @Test
    void startForOnePlayerAndEachRefusal() throws Exception {
        // Steve joined while captchas were off, so the start command gives him his first captcha,
        // with reason COMMAND.
        start().run("bettercaptcha toggle", "join Steve", "join Bob", "bettercaptcha toggle", "bettercaptcha start Steve", "tick 2");
        StandInPlayer steve = s.player("Steve");
        assertTrue(s.server.consoleMessages.contains("\u00a7aStarted the captcha for Steve."));
        assertTrue(steve.messages.contains("\u00a7eAn admin started a captcha for you."));
        assertEquals(StartCaptchaEvent.StartReason.COMMAND, s.events(StartCaptchaEvent.class).get(0).getStartReason());
        assertEquals(54, TestServer.top(steve).getSize());
        // From here the test server cancels every start event, so starting Bob reports a
        // cancellation; the other lines cover an existing captcha, an offline name and a missing
        // argument.
        s.cancelStart = true;
        s.run("bettercaptcha start Steve", "bettercaptcha start Nobody", "bettercaptcha start", "bettercaptcha start Bob");
        assertTrue(s.server.consoleMessages.containsAll(Arrays.asList("\u00a7cSteve is in a captcha already.",
                "\u00a7cThat player is not online.", "\u00a7cUse: /bettercaptcha start <player|*>",
                "\u00a7cAnother plugin cancelled the captcha for Bob.")));
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(s.player("Bob")));
    }

    @Test
    void startForEveryoneCountsEachKind() throws Exception {
        start().run("bettercaptcha start *");
        assertTrue(s.server.consoleMessages.contains("\u00a7cCouldn't find players to start verification process! "
                + "(All of them are logging in, bypassing or in captcha process already)"));
        s.run("bettercaptcha toggle", "perm Alice bettercaptcha.bypass", "join Alice", "join Bob", "join Steve",
                "bettercaptcha start Bob", "bettercaptcha start *");
        // Alice bypasses, Bob was started just before, and Steve is the one new start, giving
        // counts of 1, 1, 0 and 1.
        assertTrue(s.server.consoleMessages.contains("\u00a7aStarted captcha process for 1 players, 1 skipped with permission, "
                + "0 players are not logged (AuthMe) and 1 players are already in a captcha process!"));
        assertTrue(BetterCaptchaAPI.hasPendingCaptcha(s.player("Steve")));
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(s.player("Alice")));
        s.cancelStart = true;
        // Carl joins with captchas off and his start is cancelled, so he is counted nowhere and
        // gets no message, while Bob and Steve make up the 2 already in a captcha.
        s.run("join Carl", "bettercaptcha start *");
        assertTrue(s.server.consoleMessages.contains("\u00a7aStarted captcha process for 0 players, 1 skipped with permission, "
                + "0 players are not logged (AuthMe) and 2 players are already in a captcha process!"));
        assertTrue(s.player("Carl").messages.isEmpty());
    }

    @Test
    void stopForOneAndForEveryone() throws Exception {
        // A stop with nobody pending is refused, and a second stop of Steve finds no captcha.
        start().run("bettercaptcha stop *", "join Steve", "join Bob", "tick 2", "bettercaptcha stop Steve", "bettercaptcha stop Steve");
        StandInPlayer steve = s.player("Steve");
        assertEquals(CompleteCaptchaEvent.CompleteReason.COMMAND, s.events(CompleteCaptchaEvent.class).get(0).getCompleteReason());
        assertEquals(1, steve.closed);
        assertEquals("\u00a7eAn admin stopped your captcha.", last(steve));
        assertEquals(Sound.ENTITY_ITEM_BREAK, steve.sounds.get(steve.sounds.size() - 1));
        assertTrue(s.server.consoleMessages.containsAll(Arrays.asList("\u00a7cCouldn't find players with an active captcha process!",
                "\u00a7aStopped the captcha for Steve.", "\u00a7cSteve is in no captcha.")));
        // A cancelled completion keeps Bob's captcha running.
        s.cancelComplete = true;
        s.run("bettercaptcha stop Bob");
        assertTrue(s.server.consoleMessages.contains("\u00a7cAnother plugin kept the captcha of Bob going."));
        assertTrue(BetterCaptchaAPI.hasPendingCaptcha(s.player("Bob")));
        s.cancelComplete = false;
        s.run("bettercaptcha start Steve", "bettercaptcha stop *");
        // Stopping everyone marks the completion events as bulk and ends both captchas.
        assertTrue(s.events(CompleteCaptchaEvent.class).get(2).isBulk());
        assertTrue(s.server.consoleMessages.contains("\u00a7aStopped captcha process for 2 players!"));
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(s.player("Bob")));
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(steve));
    }

    @Test
    void reloadRereadsBothFiles() throws Exception {
        startOne();
        File captchaFile = new File(folder, "plugins/BetterCaptcha/captcha.yml");
        YamlConfiguration captcha = YamlConfiguration.loadConfiguration(captchaFile);
        // The title is edited on disk directly, while s.set changes config.yml; the new Reloaded
        // message in the console shows a reload ran after both edits.
        captcha.set("Captchas.one.Title", "&8Pick the {NAME}");
        captcha.save(captchaFile);
        s.set("config.yml", "Messages.Reloaded", "&aDone");
        s.run("join Steve", "tick 2");
        assertTrue(s.server.consoleMessages.contains("\u00a7aDone"));
        assertTrue(s.player("Steve").getOpenInventory().getTitle().startsWith("\u00a78Pick the "));
    }

    @Test
    void tabCompletionForAdminsAndOthers() throws Exception {
        start().run("bettercaptcha toggle", "join Admin op", "join Bob");
        // Admins get the subcommands completed, the stop argument completes online names, reload
        // takes no argument and a non-admin gets nothing.
        assertEquals(Arrays.asList("toggle", "status", "start", "stop", "reload"), s.server.tabComplete(s.player("Admin"), "bettercaptcha "));
        assertEquals(Arrays.asList("Admin", "Bob"), s.server.tabComplete(s.server.getConsoleSender(), "bettercaptcha stop "));
        assertEquals(Collections.emptyList(), s.server.tabComplete(s.player("Admin"), "bettercaptcha reload "));
        assertEquals(Collections.emptyList(), s.server.tabComplete(s.player("Bob"), "bettercaptcha "));
    }

    @Test
    void apiStartsStopsAndReportsCache() throws Exception {
        // Captchas are toggled off so the join starts none, leaving the API calls in control.
        start().run("bettercaptcha toggle", "join Steve");
        StandInPlayer steve = s.player("Steve");
        assertTrue(BetterCaptchaAPI.startCaptcha(steve));
        // Starting twice fails the second time, and stopping twice does the same.
        assertFalse(BetterCaptchaAPI.startCaptcha(steve));
        assertTrue(BetterCaptchaAPI.hasPendingCaptcha(steve.getUniqueId()));
        assertTrue(BetterCaptchaAPI.stopCaptcha(steve));
        assertEquals(CompleteCaptchaEvent.CompleteReason.API, s.events(CompleteCaptchaEvent.class).get(0).getCompleteReason());
        assertFalse(BetterCaptchaAPI.stopCaptcha(steve));
        // A cancelled start event makes the API return false and leaves nothing pending.
        s.cancelStart = true;
        assertFalse(BetterCaptchaAPI.startCaptcha(steve));
        assertFalse(BetterCaptchaAPI.hasPendingCaptcha(steve));
        s.run("bettercaptcha toggle", "quit Steve");
        assertTrue(BetterCaptchaAPI.isCached(steve));
    }

    @Test
    void disableCancelsTimersClosesCaptchasAndSaysSo() throws Exception {
        start().run("join Steve", "tick 2");
        StandInPlayer steve = s.player("Steve");
        int opened = steve.opened.size();
        // Shutdown closes the open captcha once, and the ticks afterwards open nothing, so its
        // timers are gone.
        s.server.shutdown();
        assertEquals(1, steve.closed);
        assertTrue(s.output().contains("[BetterCaptcha] Plugin has been disabled!"));
        s.server.tick(100);
        assertEquals(opened, steve.opened.size());
        // The server is already shut down, so stop must not shut it down again.
        s = null;
    }

    @Test
    void updateCheckLogsItsFailureAndOpsGetNoNotice() throws Exception {
        start().run("tick 1", "join Admin op");
        // The failed update check is logged, and an op joining afterwards gets no download notice.
        assertTrue(s.output().contains("Failed to check for an update on SpigotMC.org!"));
        assertFalse(s.player("Admin").messages.stream().anyMatch(message -> message.contains("Download it here")));
    }

    @Test
    void metricsStartBStats() throws Exception {
        start();
        // Starting metrics writes a bStats config that is enabled and has a server UUID.
        YamlConfiguration bStats = YamlConfiguration.loadConfiguration(new File(folder, "plugins/bStats/config.yml"));
        assertTrue(bStats.getBoolean("enabled", false));
        assertNotNull(bStats.getString("serverUuid"));
        assertFalse(s.output().contains("Exception"));
    }
}
