/*
 * Handles the blacklist command with a mode ("player"/"pl" or "ip") and a player name. In player
 * mode it sets is-blacklisted in the player's YAML file, writing a stub file first if none exists,
 * and kicks the player if online. In ip mode it works out the target's connection hash, then flags
 * and kicks every account whose file stores that hash. It also appends the hash to the config list
 * blacklisted-ip, so ABUserJoin refuses any account joining from that address. Argument checks and
 * the file layout match ABUnblacklistCommand.
 */
package io.garvivel.ablacklist.commands;

import com.google.common.hash.Hashing;

import io.garvivel.ablacklist.ABlacklist;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class ABlacklistCommand implements CommandExecutor {

    /**
     * Gives access to the shared ABFile for config messages, the user folder and saving.
     */
    private ABlacklist ab;

    public ABlacklistCommand(ABlacklist ab) {
        this.ab = ab;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Permission is checked before the argument count, so a sender without it gets the
        // no-permission message whatever arguments were given.
        if (!sender.hasPermission(ab.getAbFile().getConfig().getString("permission.blacklist-command"))) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.no-permission")));
            return true;
        }

        // Exactly two arguments are required: the mode, then the player name, for example "pl
        // Steve".
        if (args.length != 2) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.wrong-command-blacklist")));
            return true;
        }

        OfflinePlayer target;

        try {
            // Any exception from the name lookup is reported as player-not-exists. The mode in
            // args[0] is only checked after the lookup.
            target = Bukkit.getOfflinePlayer(args[1]);
        } catch (Exception e) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.player-not-exists").replace("%player%", args[1])));
            return true;
        }

        if (args[0].equalsIgnoreCase("player") || args[0].equalsIgnoreCase("pl")) {

            File file = new File(ab.getAbFile().getUserFolder(), target.getUniqueId().toString() + ".yml");
            // With a stub file, an account can be blacklisted by name before its first join.
            // ABUserJoin keeps the flag and kicks on that first join.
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

            YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
            // The flag is saved before any kick, so it survives even if the player reconnects at
            // once.
            data.set("is-blacklisted", true);

            try {
                data.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (target.isOnline()) {
                // %n in the configured kick text becomes a newline, so a multi-line kick screen
                // can be written as one config string.
                target.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.blacklist-kick-screen").replace("%n", "\n")));
            }

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.player-blacklisted").replace("%player%", target.getName())));
            return true;

        } else if (args[0].equalsIgnoreCase("ip")) {

            String connection;

            // An offline target's hash comes from their stored file. An online target's hash is
            // built from the live address exactly as ABUserJoin builds it.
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

            // This rejects the stub marker "null-no-play". A SHA-512 hex string holds only 0-9 and
            // a-f, so a real hash never contains "null".
            if (connection.contains("null")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.invalid-connection-string")));
                return true;
            }

            // Every .yml file in the user folder is checked. All accounts whose stored hash equals
            // the target's are flagged, and so is the target itself.
            for (File f : ab.getAbFile().getUserFolder().listFiles()) {
                if (f.getName().endsWith(".yml")) {
                    YamlConfiguration data = YamlConfiguration.loadConfiguration(f);
                    // matches() treats the hash as a regex. Hex holds no metacharacters, so this
                    // acts as exact equality.
                    if (data.contains("connection") && data.getString("connection").matches(connection)) {
                        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(UUID.fromString(data.getString("uuid")));

                        data.set("is-blacklisted", true);

                        try {
                            data.save(f);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Online owners of matching accounts are kicked after their flag is saved.
                        if (targetPlayer.isOnline()) {
                            targetPlayer.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.blacklist-kick-screen").replace("%n", "\n")));

                        }

                    }
                }
            }

            List<String> list;

            // Starts from an empty list when the key is missing, so the first ip blacklist creates
            // it.
            if (ab.getAbFile().getConfig().contains("blacklisted-ip")) {
                list = ab.getAbFile().getConfig().getStringList("blacklisted-ip");
            } else {
                list = new ArrayList<>();
            }

            // There is no duplicate check, so blacklisting the same address twice stores the hash
            // twice.
            list.add(connection);

            ab.getAbFile().getConfig().set("blacklisted-ip", list);

            // The list is first set into the in-memory config, then written to disk here.
            ab.getAbFile().save();

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.blacklisted-ip").replace("%player%", target.getName())));

        }

        // Always returns true, so Bukkit never shows the command's usage text.
        return true;
    }
}
