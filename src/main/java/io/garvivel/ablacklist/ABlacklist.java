/*
 * Bukkit plugin entry point. When the plugin is enabled it creates the shared ABFile, then
 * registers the join listener and the two command executors. Each of these is handed this plugin
 * and reaches ABFile's config and user folder through getAbFile whenever it handles an event or
 * command.
 */
package io.garvivel.ablacklist;

import io.garvivel.ablacklist.commands.ABUnblacklistCommand;
import io.garvivel.ablacklist.commands.ABlacklistCommand;
import io.garvivel.ablacklist.events.ABUserJoin;
import io.garvivel.ablacklist.framework.ABFile;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class ABlacklist extends JavaPlugin {

    private ABFile abFile;

    @Override
    public void onEnable() {

        getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&6[ ABlacklist ] ABlacklist is now enabling. Plugin developed by PluginAuthor#0000."));

        // Assigned before the listener and executors are registered, because they call getAbFile
        // each time they run and expect it to be set.
        abFile = new ABFile(this);

        getServer().getPluginManager().registerEvents(new ABUserJoin(this), this);

        // Both executors get this same plugin instance, so they share one ABFile and write to the
        // same config and user folder.
        getServer().getPluginCommand("ABlacklist").setExecutor(new ABlacklistCommand(this));
        getServer().getPluginCommand("ABUnblacklist").setExecutor(new ABUnblacklistCommand(this));

        getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&6[ ABlacklist ] ABlacklist has finished enabling. Plugin developed by PluginAuthor#0000."));

    }

    @Override
    public void onDisable() {

        getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c[ ABlacklist ] ABlacklist is now disabling. Plugin developed by PluginAuthor#0000."));



        getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c[ ABlacklist ] ABlacklist has finished disabling. Plugin developed by PluginAuthor#0000."));
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public ABFile getAbFile() {
        return abFile;
    }
}
