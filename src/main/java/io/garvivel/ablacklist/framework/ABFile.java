package io.garvivel.ablacklist.framework;

import io.garvivel.ablacklist.ABlacklist;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds config.yml and the folder of user files. The default config.yml is copied out of the jar
 * only when the data folder has none, so an edited one and its blacklisted-ip list are kept.
 */
public class ABFile {

    private File configFile;
    private YamlConfiguration config;
    private File userFolder;

    public ABFile(ABlacklist ab) {
        ab.saveDefaultConfig();

        configFile = new File(ab.getDataFolder(), "config.yml");
        config = YamlConfiguration.loadConfiguration(configFile);

        userFolder = new File(ab.getDataFolder(), "users");
        userFolder.mkdirs();
    }

    public YamlConfiguration getConfig() {
        return config;
    }

    public File getUserFolder() {
        return userFolder;
    }

    public void save() {
        try {
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
