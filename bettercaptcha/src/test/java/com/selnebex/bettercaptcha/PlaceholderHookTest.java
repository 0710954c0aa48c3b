/*
 * Checks that, with PlaceholderAPI loaded, the message sent on completing a captcha has its
 * %player_name% placeholder filled and its & colour codes turned into section signs.
 */
package com.selnebex.bettercaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * With PlaceholderAPI installed the players' texts pass through it.
 */
class PlaceholderHookTest {
    @TempDir
    File folder;

    @Test
    void completedMessageFillsPlaceholders() throws Exception {
        TestServer.write(folder, "captcha.yml", TestServer.ONE_RANDOM);
        // The extra name makes TestServer load the PlaceholderAPI plugin before the plugins are
        // enabled.
        TestServer s = new TestServer(folder, "PlaceholderAPI");
        s.set("config.yml", "Messages.Completed.Message", Collections.singletonList("&aWell done %player_name%"));
        s.run("join Steve");
        s.solve("Steve");
        StandInPlayer steve = s.player("Steve");
        // The completed message is expected as the last message Steve received.
        assertEquals("\u00a7aWell done Steve", steve.messages.get(steve.messages.size() - 1));
        s.server.shutdown();
    }
}
