package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API: a connected player. */
public interface Player extends OfflinePlayer, CommandSender {

    InetSocketAddress getAddress();

    void kickPlayer(String message);
}
