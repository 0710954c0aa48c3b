/*
 * Checks the AuthMe hook end to end. A captcha is held back until login, and an admin start is
 * refused for an unauthenticated player. Logging out after solving caches the player, and quitting
 * before login counts as no failure.
 */
package com.selnebex.bettercaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.bettercaptcha.api.BetterCaptchaAPI;
import com.selnebex.bettercaptcha.api.events.FailCaptchaEvent;
import com.selnebex.bettercaptcha.api.events.StartCaptchaEvent;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With AuthMe installed the captcha starts at login instead of join.
 */
class AuthMeHookTest {
    @TempDir
    File folder;
    TestServer s;

    @AfterEach
    void stop() {
        s.server.shutdown();
    }

    @Test
    void captchaStartsAtLoginLogoutCachesAndQuitBeforeLoginIsIgnored() throws Exception {
        TestServer.write(folder, "captcha.yml", TestServer.ONE_RANDOM);
        // The extra name installs a plugin called AuthMe on the test server, and the startup log
        // must show the hook being made.
        s = new TestServer(folder, "AuthMe");
        assertTrue(s.output().contains("AuthMeReloaded is installed and hook is enabled! Hooking.."));
        // Five ticks is more than the two-tick open delay, yet nothing opens because Steve has not
        // logged in.
        s.run("join Steve", "tick 5", "bettercaptcha start Steve");
        assertTrue(s.events(StartCaptchaEvent.class).isEmpty());
        assertTrue(s.player("Steve").opened.isEmpty());
        assertTrue(s.server.consoleMessages.contains("\u00a7cPlayer Steve is not authenticated in AuthMe. Skipping.."));
        s.run("login Steve");
        // Login, not join, fires the start, and it still carries the JOIN_SERVER reason.
        assertEquals(StartCaptchaEvent.StartReason.JOIN_SERVER, s.events(StartCaptchaEvent.class).get(0).getStartReason());
        s.solve("Steve");
        s.run("logout Steve");
        assertTrue(BetterCaptchaAPI.isCached(s.player("Steve")));
        s.run("join Bob", "quit Bob");
        assertTrue(s.events(FailCaptchaEvent.class).isEmpty());
        // Bob never logged in, so only Steve is in the cache.
        assertEquals(1, BetterCaptcha.getInstance().getCacheMap().size());
    }
}
