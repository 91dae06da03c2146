/*
 * Handles the unblacklist command with a mode ("player"/"pl" or "ip") and a player name. In player
 * mode it clears is-blacklisted in that player's YAML file in the user folder, writing a stub file
 * first if none exists. In ip mode it works out the target's connection hash, clears the flag in
 * every user file that stores the same hash, and removes the hash from the config list
 * blacklisted-ip. It mirrors ABlacklistCommand step for step, and its files use the same keys that
 * ABUserJoin writes.
 */
package io.garvivel.ablacklist.commands;

import com.google.common.hash.Hashing;

import io.garvivel.ablacklist.ABlacklist;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class ABUnblacklistCommand implements CommandExecutor {

    /**
     * Gives access to the shared ABFile for config messages, the user folder and saving.
     */
    private ABlacklist ab;

    public ABUnblacklistCommand(ABlacklist ab) {
        this.ab = ab;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Permission is checked before the argument count, so a sender without it gets the
        // no-permission message even when the arguments are wrong.
        if (!sender.hasPermission(ab.getAbFile().getConfig().getString("permission.blacklist-command"))) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.no-permission")));
            return true;
        }

        // Exactly two arguments are required: the mode, then the player name, for example "ip
        // Steve".
        if (args.length != 2) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.wrong-command-unblacklist")));
            return true;
        }

        OfflinePlayer target;

        // Any exception from the name lookup is reported as player-not-exists. The mode in args[0]
        // is only checked after the lookup.
        try {
            target = Bukkit.getOfflinePlayer(args[1]);
        } catch (Exception e) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.player-not-exists").replace("%player%", args[1])));
            return true;
        }

        if (args[0].equalsIgnoreCase("player") || args[0].equalsIgnoreCase("pl")) {

            File file = new File(ab.getAbFile().getUserFolder(), target.getUniqueId().toString() + ".yml");
            // A player who has never joined gets a stub file whose connection is "null-no-play".
            // The ip branch rejects that value until ABUserJoin stores a real hash.
            if (!file.exists()) {

                try {
                    file.createNewFile();
                    YamlConfiguration data = YamlConfiguration.loadConfiguration(file);

                    data.set("uuid", target.getUniqueId().toString());
                    data.set("name", target.getName());
                    data.set("connection", "null-no-play");
                    data.set("is-blacklisted", false);

                    data.save(file);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }

            // The file is loaded again so that a freshly written stub and an existing file both go
            // through the same flag update.
            YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
            data.set("is-blacklisted", false);

            try {
                data.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.player-unblacklisted").replace("%player%", target.getName())));
            return true;

        } else if (args[0].equalsIgnoreCase("ip")) {

            String connection;

            // When the target is online, the hash is built the same way ABUserJoin builds it
            // (SHA-512 hex of InetAddress.toString in UTF-8), so it equals the stored values.
            if (!target.isOnline()) {
                File tFile = new File(ab.getAbFile().getUserFolder(), target.getUniqueId().toString() + ".yml");
                if (!tFile.exists()) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.cannot-get-connection-offline")));
                    return true;
                } else {
                    YamlConfiguration tData = YamlConfiguration.loadConfiguration(tFile);

                    connection = tData.getString("connection");
                }
            } else {
                connection = Hashing.sha512().hashString(target.getPlayer().getAddress().getAddress().toString(), StandardCharsets.UTF_8).toString();
            }

            // This rejects the stub marker "null-no-play". A real SHA-512 hex string uses only 0-9
            // and a-f, so it can never contain "null".
            if (connection.contains("null")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.invalid-connection-string")));
                return true;
            }

            // Every .yml file in the user folder is scanned, so all accounts last seen on the same
            // address are cleared together.
            for (File f : ab.getAbFile().getUserFolder().listFiles()) {
                if (f.getName().endsWith(".yml")) {
                    YamlConfiguration data = YamlConfiguration.loadConfiguration(f);
                    // matches() treats the hash as a regex. A hex string holds no metacharacters,
                    // so in practice this is an exact comparison.
                    if (data.contains("connection") && data.getString("connection").matches(connection)) {
                        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(UUID.fromString(data.getString("uuid")));

                        data.set("is-blacklisted", false);

                        try {
                            data.save(f);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            // The list is only edited if the key exists. The change is written into the in-memory
            // config and then persisted through ABFile.save.
            if (ab.getAbFile().getConfig().contains("blacklisted-ip")) {
                List<String> list = ab.getAbFile().getConfig().getStringList("blacklisted-ip");
                // Every equal entry goes, as the blacklist command may have added the hash more
                // than once.
                list.removeAll(Collections.singleton(connection));
                ab.getAbFile().getConfig().set("blacklisted-ip", list);
                ab.getAbFile().save();
            }

            // Sent even if no user file matched and the hash was not in the list.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.unblacklisted-ip").replace("%player%", target.getName())));

        }

        // Always returns true, so Bukkit never shows the command's usage text.
        return true;
    }
}
