// Stand-in for org.bukkit.scheduler.BukkitTask of the Bukkit 1.19 API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    boolean isCancelled();

    void cancel();
}
