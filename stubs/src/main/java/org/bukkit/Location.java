// Stand-in for org.bukkit.Location of the Bukkit 1.19 API: the stand-in world has no coordinates.
package org.bukkit;

public class Location {
}
