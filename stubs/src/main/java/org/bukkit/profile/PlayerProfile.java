// Stand-in for org.bukkit.profile.PlayerProfile of the Bukkit 1.19 API.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);
}
