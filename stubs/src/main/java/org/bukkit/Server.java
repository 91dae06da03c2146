package org.bukkit;

import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

/** Stand-in for the Bukkit API: the server as a plug-in sees it. StandInServer implements it. */
public interface Server {

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);
}
