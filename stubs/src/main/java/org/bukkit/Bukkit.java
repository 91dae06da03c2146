package org.bukkit;

import java.util.UUID;

/** Stand-in for the Bukkit API: static access to the running stand-in server. */
public final class Bukkit {

    static Server server;

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.getOfflinePlayer(id);
    }
}
