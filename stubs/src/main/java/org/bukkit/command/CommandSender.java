// Stand-in for org.bukkit.command.CommandSender of the Bukkit 1.19 API.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
