// Stand-in for the AuthMe plugin's main class: a plugin named AuthMe. Players log in and out
// through AuthMeApi (the stand-in server's login and logout lines).
package fr.xephi.authme;

import org.bukkit.plugin.java.JavaPlugin;

public class AuthMe extends JavaPlugin {
}
