// Stand-in for org.bukkit.profile.PlayerTextures of the Bukkit 1.19 API.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();

    void setSkin(URL skinUrl);
}
