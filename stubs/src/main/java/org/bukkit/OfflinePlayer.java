package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API: a player known by name or id, online or not. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean isOnline();

    Player getPlayer();
}
