/*
 * Forwards AuthMe login events to plugin.processLoginEvent and logout events to plugin.startCache,
 * listening only while plugin.authMeSupport is on. The constructor runs reloadMessages, which
 * registers or unregisters the listener to match that flag.
 */
package com.selnebex.bettercaptcha.listeners;

import com.selnebex.bettercaptcha.BetterCaptcha;

import fr.xephi.authme.events.LoginEvent;
import fr.xephi.authme.events.LogoutEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class AuthMeListener implements Listener {
    private BetterCaptcha plugin;
    private boolean registered = false;
    public AuthMeListener(BetterCaptcha plugin) {
        this.plugin = plugin;
        reloadMessages();
    }

    /**
     * The registered flag keeps repeated reloads from registering the handlers twice, or from
     * unregistering them when they are not registered.
     */
    public void reloadMessages() {
        if(plugin.authMeSupport) {
            if(!registered) {
                plugin.getServer().getPluginManager().registerEvents(this,plugin);
                registered = true;
            }
        } else {
            if(registered) {
                HandlerList.unregisterAll(this);
                registered = false;
            }
        }
    }

    @EventHandler
    public void onPlayerLogin(LoginEvent e) {
        plugin.processLoginEvent(e.getPlayer());
    }

    @EventHandler
    public void onPlayerLogout(LogoutEvent e) {
        plugin.startCache(e.getPlayer());
    }
}
