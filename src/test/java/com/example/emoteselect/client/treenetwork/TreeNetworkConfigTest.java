/*
 * Checks how TreeNetworkConfig.load picks its values: a properties file under config/treeclient,
 * JVM properties that override the file only as a complete URL-and-key pair, trimming, flag
 * parsing, and rejection of secret-looking keys. Each test starts and ends with the five
 * properties cleared and no file, so the tests don't depend on the order they run in.
 */
package com.example.emoteselect.client.treenetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TreeNetworkConfigTest {
    /**
     * This path is relative, so it resolves against the test JVM's working directory; load must
     * read and write this same file.
     */
    private static final Path FILE = Path.of("config", "treeclient", "tree-network.properties");
    private static final String[] PROPERTIES = {"tree.supabase.url", "tree.supabase.public_key",
            "tree.network.enabled", "tree.network.realtime", "tree.network.debug"};

    /**
     * Runs both before and after each test, so a file or property left by one test or by an
     * aborted run can't leak into the next; deleteIfExists also works when there is no file.
     */
    @BeforeEach
    @AfterEach
    void clean() throws IOException {
        for (String property : PROPERTIES) System.clearProperty(property);
        Files.deleteIfExists(FILE);
    }

    /**
     * Writes the values exactly as given, spaces included, so tests can check that load trims
     * them.
     */
    private static void writeFile(String url, String key) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "supabase.url=" + url + "\nsupabase.public_key=" + key + "\n");
    }

    @Test
    void firstRunWritesTemplateThenFilledFileIsUsable() throws IOException {
        TreeNetworkConfig missing = TreeNetworkConfig.load();
        // With no file, load writes a template with both keys empty and reports the config
        // unusable.
        assertEquals("supabase.url=\nsupabase.public_key=\n", Files.readString(FILE));
        assertFalse(missing.usable());
        assertEquals(Optional.of("missing public Supabase config"), missing.disabledReason());

        // The padding shows that load trims both the URL and the key.
        writeFile("  https://file.supabase.co  ", " file-key ");
        TreeNetworkConfig config = TreeNetworkConfig.load();
        assertEquals("https://file.supabase.co", config.supabaseUrl());
        assertEquals("file-key", config.publicKey());
        assertTrue(config.usable());
    }

    @Test
    void jvmPropertiesWinOnlyWhenUrlAndKeyAreBothSet() throws IOException {
        writeFile("https://file.supabase.co", "file-key");
        System.setProperty("tree.supabase.url", "https://jvm.supabase.co");
        // Only the URL property is set, so the file still supplies both values.
        assertEquals("https://file.supabase.co", TreeNetworkConfig.load().supabaseUrl());

        System.setProperty("tree.supabase.public_key", "jvm-key");
        TreeNetworkConfig config = TreeNetworkConfig.load();
        assertEquals("https://jvm.supabase.co", config.supabaseUrl());
        assertEquals("jvm-key", config.publicKey());
    }

    @Test
    void flagsAreTrueOnlyForTrueAndBlankTakesTheDefault() {
        // With nothing set, enabled and realtime default to true and debug defaults to false.
        TreeNetworkConfig defaults = TreeNetworkConfig.load();
        assertTrue(defaults.enabled());
        assertTrue(defaults.realtimeEnabled());
        assertFalse(defaults.debugLogging());

        // A blank value falls back to the default of true, "yes" doesn't count as true so realtime
        // turns off, and "TRUE" turns debug on, so matching ignores case.
        System.setProperty("tree.network.enabled", " ");
        System.setProperty("tree.network.realtime", "yes");
        System.setProperty("tree.network.debug", "TRUE");
        TreeNetworkConfig set = TreeNetworkConfig.load();
        assertTrue(set.enabled());
        assertFalse(set.realtimeEnabled());
        assertTrue(set.debugLogging());
    }

    @Test
    void secretLookingKeysAreRejected() {
        System.setProperty("tree.supabase.url", "https://jvm.supabase.co");
        // Leading spaces and mixed case don't keep the key from being seen as secret.
        System.setProperty("tree.supabase.public_key", "  SB_Secret_abc");
        System.setProperty("tree.network.realtime", "false");
        System.setProperty("tree.network.debug", "true");
        // A rejected key blanks both the URL and the key and turns enabled off, while realtime and
        // debug keep the values set above.
        assertEquals(new TreeNetworkConfig("", "", false, false, true), TreeNetworkConfig.load());

        // Built directly, bypassing load, which shows that usable and disabledReason check the key
        // themselves.
        TreeNetworkConfig direct = new TreeNetworkConfig("https://x.supabase.co", "service_role_x", true, true, false);
        assertFalse(direct.usable());
        assertEquals(Optional.of("unsafe Supabase key rejected"), direct.disabledReason());
        // The enabled check comes first: when enabled is false the reason is "disabled" even with
        // an unsafe key, and when it is true the key check gives the reason.
        assertEquals(Optional.of("disabled"), new TreeNetworkConfig("", "secret_x", false, true, false).disabledReason());
        assertEquals(Optional.of("unsafe Supabase key rejected"), new TreeNetworkConfig("", "secret_x", true, true, false).disabledReason());
    }
}
