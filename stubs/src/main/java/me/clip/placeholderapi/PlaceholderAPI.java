// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI: fills %player_name% from
// the player; other placeholders stay as written.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return player == null || text == null ? text : text.replace("%player_name%", player.getName());
    }
}
