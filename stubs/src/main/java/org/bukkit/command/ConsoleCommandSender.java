// Stand-in for org.bukkit.command.ConsoleCommandSender of the Bukkit 1.19 API.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
