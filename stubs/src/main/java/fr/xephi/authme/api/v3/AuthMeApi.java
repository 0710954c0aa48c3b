// Stand-in for AuthMe's fr.xephi.authme.api.v3.AuthMeApi: who is logged in this session, and
// logging in and out with their events.
package fr.xephi.authme.api.v3;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import fr.xephi.authme.events.LoginEvent;
import fr.xephi.authme.events.LogoutEvent;

public class AuthMeApi {
    private static final AuthMeApi INSTANCE = new AuthMeApi();
    /** A session ends when the player leaves: a player who joins again is a new Player. */
    private final Set<Player> authenticated = Collections.newSetFromMap(new WeakHashMap<>());

    public static AuthMeApi getInstance() {
        return INSTANCE;
    }

    public boolean isAuthenticated(Player player) {
        return authenticated.contains(player);
    }

    public void forceLogin(Player player) {
        if (authenticated.add(player)) {
            Bukkit.getConsoleSender().sendMessage("[AuthMe] " + player.getName() + " logged in");
            Bukkit.getPluginManager().callEvent(new LoginEvent(player));
        }
    }

    public void forceLogout(Player player) {
        if (authenticated.remove(player)) {
            Bukkit.getConsoleSender().sendMessage("[AuthMe] " + player.getName() + " logged out");
            Bukkit.getPluginManager().callEvent(new LogoutEvent(player));
        }
    }
}
