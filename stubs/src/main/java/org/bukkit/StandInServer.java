/*
 * Loads the plug-in named in plugin.yml, registers its commands and enables it, then runs console
 * lines until "stop" or the end of input. The words join, quit, op and as act on accounts here,
 * and every other line goes to a plug-in command.
 */
package org.bukkit;

import com.google.common.net.InetAddresses;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server (the host program): it loads the plug-in that plugin.yml names and
 * reads console lines from standard input. A real server replaces it.
 */
public class StandInServer implements Server {

    private final Map<UUID, Account> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final PluginManager pluginManager = (listener, plugin) -> listeners.add(listener);
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** Arguments: the server folder, "run" when none is given. */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        Bukkit.server = server;
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            server.commands.put(name.toLowerCase(), new PluginCommand());
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(args.length > 0 ? args[0] : "run", "plugins/" + description.get("name")));
        plugin.onEnable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.dispatch(line.trim().split("\\s+"));
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        plugin.onDisable();
    }

    private void dispatch(String[] words) throws Exception {
        switch (words[0]) {
            case "":
                return;
            case "join":
                Account joining = getOfflinePlayer(words[1]);
                joining.address = new InetSocketAddress(InetAddresses.forString(words[2]), 0);
                joining.online = true;
                PlayerJoinEvent event = new PlayerJoinEvent(joining);
                for (Listener listener : listeners) {
                    for (Method method : listener.getClass().getMethods()) {
                        // Handlers run in whatever order getMethods returns, with none of the
                        // event priorities that Bukkit applies.
                        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                            method.invoke(listener, event);
                        }
                    }
                }
                if (joining.online) {
                    System.out.println(joining.name + " joined");
                }
                return;
            case "quit":
                getOfflinePlayer(words[1]).online = false;
                return;
            case "op":
                getOfflinePlayer(words[1]).op = true;
                return;
            case "as":
                Account sender = getOfflinePlayer(words[1]);
                if (!sender.online) {
                    System.out.println(words[1] + " is not online");
                    return;
                }
                run(sender, Arrays.copyOfRange(words, 2, words.length));
                return;
            default:
                run(console, words);
        }
    }

    private void run(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            System.out.println("Unknown command");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** A name never seen gets the offline-mode id derived from it, the one it joins with later. */
    public Account getOfflinePlayer(String name) {
        if (name.length() > 16) {
            throw new IllegalArgumentException("Name cannot be longer than 16 characters");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(id, key -> new Account(key, name));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.getOrDefault(id, new Account(id, null));
    }

    /** A player account of this server, online or not. */
    private static class Account implements Player {

        private final UUID id;
        private final String name;
        private InetSocketAddress address;
        private boolean online;
        private boolean op;

        Account(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        public UUID getUniqueId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return online;
        }

        public Player getPlayer() {
            return online ? this : null;
        }

        public InetSocketAddress getAddress() {
            return address;
        }

        /**
         * Only prints the message and marks the account offline; unlike on a Bukkit server, no
         * disconnect or kick event happens.
         */
        public void kickPlayer(String message) {
            System.out.println(name + " was kicked: " + message);
            online = false;
        }

        public void sendMessage(String message) {
            System.out.println("[to " + name + "] " + message);
        }

        /**
         * Ignores the permission name and answers with the op flag, whereas Bukkit also checks
         * granted permissions and each permission's default.
         */
        public boolean hasPermission(String name) {
            return op;
        }
    }
}
