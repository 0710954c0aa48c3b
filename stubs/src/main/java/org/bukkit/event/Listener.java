// Stand-in for org.bukkit.event.Listener of the Bukkit 1.19 API.
package org.bukkit.event;

public interface Listener {
}
