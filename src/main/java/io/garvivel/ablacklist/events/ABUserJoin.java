/*
 * Runs on every player join. It hashes the player's address, makes sure the player's YAML file
 * exists in the user folder and stores the current hash in it. It then kicks the player if the
 * file's is-blacklisted flag is set, or if the hash is in the config list blacklisted-ip. In the
 * second case it also sets the flag, so later joins are refused by the flag alone, whatever
 * address they come from.
 */
package io.garvivel.ablacklist.events;

import com.google.common.hash.Hashing;

import io.garvivel.ablacklist.ABlacklist;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ABUserJoin implements Listener {

    private ABlacklist ab;

    public ABUserJoin(ABlacklist ab) {
        this.ab = ab;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {

        Player p = e.getPlayer();

        // The address is kept only as a SHA-512 hash
        String connection = Hashing.sha512().hashString(p.getAddress().getAddress().toString(), StandardCharsets.UTF_8).toString();

        // Files are named by UUID, the same scheme the commands use, so both find one record per
        // account even after a name change.
        File file = new File(ab.getAbFile().getUserFolder(), p.getUniqueId().toString() + ".yml");
        // The file is created at the first join. The connection is stored again at every join
        // below, so a stub file made by the commands or a new address is brought up to date.
        if (!file.exists()) {

            try {
                file.createNewFile();
                YamlConfiguration data = YamlConfiguration.loadConfiguration(file);

                data.set("uuid", p.getUniqueId().toString());
                data.set("name", p.getName());
                data.set("connection", connection);
                data.set("is-blacklisted", false);

                data.save(file);

            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        // The hash is saved before the blacklist checks, so even a kicked account keeps its latest
        // address for the commands' offline ip lookup.
        data.set("connection", connection);

        try {
            data.save(file);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (data.getBoolean("is-blacklisted")) {

            p.kickPlayer(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.blacklist-kick-screen").replace("%n", "\n")));
            // Returning here skips the ip check, since the player has already been kicked.
            return;
        }

        // contains does an exact string comparison against the hashes added by the blacklist
        // command.
        if (ab.getAbFile().getConfig().contains("blacklisted-ip") && ab.getAbFile().getConfig().getStringList("blacklisted-ip").contains(connection)) {
            p.kickPlayer(ChatColor.translateAlternateColorCodes('&', ab.getAbFile().getConfig().getString("messages.blacklist-kick-screen").replace("%n", "\n")));

            // Setting the flag ties the account itself to the ban, not just the address.
            data.set("is-blacklisted", true);

            try {
                data.save(file);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

    }

}
