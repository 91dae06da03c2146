/*
 * Each test feeds console lines to StandInServer.main through standard input, captures what it
 * prints, and reads the YAML files left under plugins/ABlacklist. Every call to run starts a new
 * server, so accounts and online states last for that call only, while config.yml and the user
 * files stay on disk. The tests that call run twice rely on this to check that a ban still holds
 * after a restart.
 */
package io.garvivel.ablacklist;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.hash.Hashing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server with console lines, as the README's start command does. */
class ABlacklistTest {

    /**
     * JUnit gives each test method its own empty folder, so no test sees another test's config.yml
     * or user files.
     */
    @TempDir
    File dir;

    /**
     * Input ends after the last line even without "stop", and the server still disables at that
     * point, so callers may leave "stop" out.
     */
    private String run(String... lines) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
        // Output is captured as UTF-8, the same charset toString uses below, so the section signs
        // in expected messages compare equal.
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            StandInServer.main(new String[] {dir.getPath()});
        } finally {
            // Restoring the streams in finally means a failing server does not leave JUnit with
            // the swapped streams.
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(UTF_8);
    }

    private File file(String name) {
        return new File(dir, "plugins/ABlacklist/" + name);
    }

    /**
     * The file is named by the offline id, which is derived from the name alone, so it matches the
     * id the finished run used.
     */
    private YamlConfiguration user(String name) {
        return YamlConfiguration.loadConfiguration(file("users/" + Bukkit.getOfflinePlayer(name).getUniqueId() + ".yml"));
    }

    private List<String> blacklistedIps() {
        return YamlConfiguration.loadConfiguration(file("config.yml")).getStringList("blacklisted-ip");
    }

    private static String hash(String address) {
        return Hashing.sha512().hashString("/" + address, UTF_8).toString();
    }

    @Test
    void loadsFromPluginYmlWritesDefaultsAndStops() throws Exception {
        String out = run("stop");
        assertTrue(out.contains("\u00A76[ ABlacklist ] ABlacklist has finished enabling."));
        assertTrue(out.contains("\u00A7c[ ABlacklist ] ABlacklist has finished disabling."));
        assertEquals("ablacklist.blacklist", YamlConfiguration.loadConfiguration(file("config.yml")).getString("permission.blacklist-command"));
        // ABFile creates the users folder at start-up, before anyone joins.
        assertTrue(file("users").isDirectory());
    }

    @Test
    void firstJoinWritesTheUserFile() throws Exception {
        assertTrue(run("join Alice 127.0.0.2").contains("Alice joined"));
        YamlConfiguration alice = user("Alice");
        assertEquals(Bukkit.getOfflinePlayer("Alice").getUniqueId().toString(), alice.getString("uuid"));
        assertEquals("Alice", alice.getString("name"));
        assertEquals(hash("127.0.0.2"), alice.getString("connection"));
        assertFalse(alice.getBoolean("is-blacklisted"));
    }

    @Test
    void blacklistPlayerKicksAndRefusesAtFirstJoin() throws Exception {
        // Bob can be flagged by name before he ever joins, and both "PL" and "player" are accepted
        // as the kind word.
        String out = run("join Alice 127.0.0.2", "ablacklist PL Alice", "ablacklist player Bob", "join Bob 127.0.0.9");
        assertTrue(out.contains("Alice was kicked: \u00A7c\u00A7lYou are blacklisted from this server.\n\u00A77Contact"));
        assertTrue(out.contains("Player Alice is now blacklisted."));
        assertTrue(user("Alice").getBoolean("is-blacklisted"));
        assertTrue(out.contains("Bob was kicked"));
        // A kick inside the join handler marks the account offline, so the server skips its
        // "joined" line.
        assertFalse(out.contains("Bob joined"));
    }

    @Test
    void blacklistIpFlagsEveryAccountOnTheAddressAndLaterOnes() throws Exception {
        // Carol is offline when Alice's address is banned, and Dan uses another address, so only
        // stored addresses decide who gets flagged.
        String out = run("join Alice 127.0.0.2", "join Carol 127.0.0.2", "quit Carol", "join Dan 127.0.0.3", "ablacklist ip Alice");
        assertTrue(out.contains("Alice was kicked"));
        assertTrue(out.contains("The address of Alice is now blacklisted."));
        assertTrue(user("Carol").getBoolean("is-blacklisted"));
        assertFalse(user("Dan").getBoolean("is-blacklisted"));
        assertEquals(List.of(hash("127.0.0.2")), blacklistedIps());

        // A second run on the same folder starts a new server, so Erin's first join is refused
        // only because the hash list persisted in config.yml.
        assertTrue(run("join Erin 127.0.0.2").contains("Erin was kicked"));
        assertTrue(user("Erin").getBoolean("is-blacklisted"));
    }

    @Test
    void unblacklistPlayerLetsThePlayerJoinAgain() throws Exception {
        String out = run("join Alice 127.0.0.2", "ablacklist player Alice", "abunblacklist pl Alice", "join Alice 127.0.0.2");
        assertTrue(out.contains("Player Alice is no longer blacklisted."));
        assertTrue(out.contains("Alice joined"));
        assertFalse(user("Alice").getBoolean("is-blacklisted"));
    }

    @Test
    void unblacklistIpClearsEveryFlagAndEveryEntry() throws Exception {
        // The address is banned twice and then cleared through another account on it; the empty
        // list afterwards shows that no copy is left.
        String out = run("join Alice 127.0.0.2", "join Carol 127.0.0.2", "ablacklist ip Alice", "ablacklist ip Alice",
                "abunblacklist ip Carol");
        assertTrue(out.contains("The address of Carol is no longer blacklisted."));
        assertTrue(run("join Alice 127.0.0.2").contains("Alice joined"));
        assertFalse(user("Carol").getBoolean("is-blacklisted"));
        assertEquals(List.of(), blacklistedIps());
    }

    @Test
    void refusedCommandsChangeNothing() throws Exception {
        // SeventeenLetters1 has 17 characters, one more than getOfflinePlayer allows. Eve is not
        // op, so her command is refused. Bob was flagged by name but never joined, so he gets the
        // no-address message, while Alice, never seen at all, gets the never-joined one.
        String out = run("join Eve 127.0.0.4", "as Eve ablacklist player Alice", "ablacklist player", "abunblacklist ip",
                "ablacklist player SeventeenLetters1", "abunblacklist ip Alice", "ablacklist player Bob", "ablacklist ip Bob");
        assertTrue(out.contains("[to Eve] \u00A7cYou do not have permission to use this command."));
        assertTrue(out.contains("Usage: /ablacklist <player|pl|ip> <name>"));
        assertTrue(out.contains("Usage: /abunblacklist <player|pl|ip> <name>"));
        assertTrue(out.contains("Player SeventeenLetters1 does not exist."));
        assertTrue(out.contains("That player has never joined, so their address is unknown."));
        assertTrue(out.contains("That player has no stored address."));
        // Alice's file was never written, so loading it gives an empty configuration with no uuid.
        assertFalse(user("Alice").contains("uuid"));
        assertEquals(List.of(), blacklistedIps());
    }

    @Test
    void joinStoresTheCurrentAddress() throws Exception {
        // Bob is flagged and cleared before his first join, and Alice rejoins from a new address,
        // so both ip bans have to use the address from the latest join.
        String out = run("ablacklist player Bob", "abunblacklist player Bob", "join Bob 127.0.0.5", "quit Bob",
                "ablacklist ip Bob", "join Alice 127.0.0.2", "quit Alice", "join Alice 127.0.0.3", "ablacklist ip Alice");
        assertFalse(out.contains("no stored address"));
        assertEquals(hash("127.0.0.5"), user("Bob").getString("connection"));
        assertTrue(out.contains("Alice was kicked"));
        assertTrue(user("Alice").getBoolean("is-blacklisted"));
    }
}
