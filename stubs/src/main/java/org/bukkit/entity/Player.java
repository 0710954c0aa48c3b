// Stand-in for org.bukkit.entity.Player of the Bukkit 1.19 API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;

public interface Player extends HumanEntity {
    boolean isOnline();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void kickPlayer(String message);

    /**
     * Spigot's extras: the stand-in has none of them, so the BungeeCord action bar is not found.
     */
    class Spigot {
    }
}
