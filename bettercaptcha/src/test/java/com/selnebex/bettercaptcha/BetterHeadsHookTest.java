/*
 * Checks the BetterHeads hook. Heads read from its heads.yml fill a BETTER_HEADS captcha, and
 * better_heads|id entries in a captcha's item list become those heads. Ids with no matching head,
 * whether missing or not numeric, drop out of the list.
 */
package com.selnebex.bettercaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnebex.bettercaptcha.others.ItemData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * With BetterHeads installed its heads serve BETTER_HEADS captchas and better_heads|id items.
 */
class BetterHeadsHookTest {
    @TempDir
    File folder;

    @Test
    void betterHeadsCaptchaAndItemsUseItsHeads() throws Exception {
        File heads = new File(folder, "plugins/BetterHeads/heads.yml");
        heads.getParentFile().mkdirs();
        // Two heads, ids 1 and 2, share one texture; the colour code on Apple is stripped before
        // names are compared.
        Files.write(heads.toPath(), ("Heads:\n  1:\n    Name: '&aApple'\n    Texture: " + RulesTest.TEXTURE
                + "\n  2:\n    Name: Pear\n    Texture: " + RulesTest.TEXTURE + "\n").getBytes(StandardCharsets.UTF_8));
        // The items captcha starts disabled, so the join can only show the heads captcha.
        TestServer.write(folder, "captcha.yml", "Captchas:\n" + RulesTest.captcha("heads", "BETTER_HEADS", 1)
                + RulesTest.captcha("items", "UNIQUE", 0, "better_heads|2", "better_heads|9", "better_heads|x").replace("Enabled: true", "Enabled: false"));
        TestServer s = new TestServer(folder, "BetterHeads");
        s.run("join Steve", "tick 2");
        StandInPlayer steve = s.player("Steve");
        Inventory captcha = TestServer.top(steve);
        List<String> names = new ArrayList<>();
        // Every filled slot of the 54-slot captcha must be a player head, and their names are
        // collected.
        for (int slot = 0; slot < 54; slot++) {
            if (captcha.getItem(slot) != null) {
                assertEquals(Material.PLAYER_HEAD, captcha.getItem(slot).getType());
                names.add(ChatColor.stripColor(captcha.getItem(slot).getItemMeta().getDisplayName()));
            }
        }
        // Slots are filled at random, so the names are sorted before comparing.
        names.sort(null);
        assertEquals(Arrays.asList("Apple", "Pear"), names);
        // The inventory title names the head in the correct slot.
        assertEquals(ChatColor.stripColor(captcha.getItem(TestServer.correctSlot(steve)).getItemMeta().getDisplayName()),
                ChatColor.stripColor(steve.getOpenInventory().getTitle()));
        s.set("captcha.yml", "Captchas.items.Enabled", true);
        // After enabling, only id 2 remains, because ids 9 and x match no head.
        assertEquals(Arrays.asList("Pear"), BetterCaptcha.getInstance().getCaptchaMap().get("items").getItems().stream()
                .map(ItemData::getName).collect(Collectors.toList()));
        // There is no AfterEach here, so the test shuts the server down itself.
        s.server.shutdown();
    }
}
