/*
 * Resolves the Supabase URL and public key from JVM system properties, then environment variables,
 * then a properties file in the Fabric config directory, creating that file with empty entries
 * when it is absent. A source is used only when both its URL and key are non-blank. Three on/off
 * flags come from properties or environment, and usable() and disabledReason() judge the resulting
 * immutable record. Console messages pass through a shared static key that drops immediate
 * repeats.
 */
package com.example.emoteselect.client.treenetwork;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public record TreeNetworkConfig(
        String supabaseUrl,
        String publicKey,
        boolean enabled,
        boolean realtimeEnabled,
        boolean debugLogging
) {
    private static final String LOCAL_CONFIG_DIR = "treeclient";
    private static final String LOCAL_CONFIG_FILE = "tree-network.properties";
    /**
     * Positions in the three-element array built by source(): URL, key, then a source label.
     */
    private static final int CONFIG_URL = 0;
    private static final int CONFIG_KEY = 1;
    private static final int CONFIG_SOURCE = 2;
    /**
     * Only a message whose key matches the one just printed is skipped; A, B, A prints all three.
     */
    private static String lastLogKey = "";

    public static TreeNetworkConfig load() {
        String[] loaded = resolveConfig();
        boolean enabled = bool("tree.network.enabled", "TREE_NETWORK_ENABLED", true);
        boolean realtime = bool("tree.network.realtime", "TREE_NETWORK_REALTIME", true);
        boolean debug = bool("tree.network.debug", "TREE_NETWORK_DEBUG", false);
        // A rejected key yields blank URL and key with enabled false, so disabledReason() then
        // reports "disabled", not the unsafe-key reason.
        if (isForbiddenKey(loaded[CONFIG_KEY])) {
            logOnce("rejected-forbidden-key", "Refusing to start: configured Supabase key looks like a secret/service-role key");
            return new TreeNetworkConfig("", "", false, realtime, debug);
        }
        logSource(loaded[CONFIG_SOURCE]);
        return new TreeNetworkConfig(loaded[CONFIG_URL], loaded[CONFIG_KEY], enabled, realtime, debug);
    }

    /**
     * The key is checked again because the record constructor is public and can bypass load().
     */
    public boolean usable() {
        return enabled && !blank(supabaseUrl) && !blank(publicKey) && !isForbiddenKey(publicKey);
    }

    /**
     * Checks run in order and the first match wins, so a disabled config with a secret key reports
     * only "disabled".
     */
    public Optional<String> disabledReason() {
        if (!enabled) return Optional.of("disabled");
        if (isForbiddenKey(publicKey)) return Optional.of("unsafe Supabase key rejected");
        if (blank(supabaseUrl) || blank(publicKey)) return Optional.of("missing public Supabase config");
        return Optional.empty();
    }

    private static boolean bool(String property, String env, boolean fallback) {
        // The system property beats the environment variable. Boolean.parseBoolean is true only
        // for "true" in any case, so "yes" or "1" gives false rather than the fallback.
        String raw = firstNonBlank(System.getProperty(property), System.getenv(env));
        return blank(raw) ? fallback : Boolean.parseBoolean(raw);
    }

    private static String firstNonBlank(String first, String second) {
        return !blank(first) ? first.trim() : !blank(second) ? second.trim() : "";
    }

    private static String[] resolveConfig() {
        String jvmUrl = trim(System.getProperty("tree.supabase.url"));
        String jvmKey = trim(System.getProperty("tree.supabase.public_key"));
        // Sources are never merged: a JVM URL plus an environment key fails both checks and falls
        // through to the local file.
        if (complete(jvmUrl, jvmKey)) return source(jvmUrl, jvmKey, "jvm");
        String envUrl = trim(System.getenv("TREE_SUPABASE_URL"));
        String envKey = trim(System.getenv("TREE_SUPABASE_PUBLIC_KEY"));
        if (complete(envUrl, envKey)) return source(envUrl, envKey, "environment");
        return loadLocalConfig();
    }

    private static String[] loadLocalConfig() {
        Path path = localConfigPath();
        Properties props = new Properties();
        try {
            Files.createDirectories(path.getParent());
            // On first run the template is written and props stays empty, so the result is
            // "missing" until the user fills the file in.
            if (Files.notExists(path)) {
                try (Writer writer = Files.newBufferedWriter(path)) {
                    writer.write("supabase.url=\n");
                    writer.write("supabase.public_key=\n");
                }
            } else {
                try (Reader reader = Files.newBufferedReader(path)) {
                    props.load(reader);
                }
            }
        } catch (IOException error) {
            // Reached when creating the directory, writing the template or reading the file
            // throws; the config counts as missing.
            logOnce("local-config-error", "Could not read local properties; Tree Network disabled: " + error.getClass().getSimpleName());
            return source("", "", "missing");
        }
        String url = trim(props.getProperty("supabase.url", ""));
        String key = trim(props.getProperty("supabase.public_key", ""));
        return complete(url, key) ? source(url, key, "local properties") : source("", "", "missing");
    }

    private static Path localConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(LOCAL_CONFIG_DIR).resolve(LOCAL_CONFIG_FILE);
    }

    private static void logSource(String source) {
        // Any label other than the three known ones, including "missing", logs the disabled
        // message.
        if ("jvm".equals(source)) logOnce("source:jvm", "Config loaded from JVM properties");
        else if ("environment".equals(source)) logOnce("source:environment", "Config loaded from environment");
        else if ("local properties".equals(source)) logOnce("source:local", "Config loaded from local properties");
        else logOnce("source:missing", "Supabase configuration missing; Tree Network disabled");
    }

    private static void logOnce(String key, String message) {
        if (!key.equals(lastLogKey)) {
            lastLogKey = key;
            System.out.println("[TREE_NETWORK] " + message);
        }
    }

    private static boolean isForbiddenKey(String key) {
        // Blank keys are not forbidden, so an empty key is reported as missing config instead.
        if (blank(key)) return false;
        // Prefixes match case-insensitively after trimming, so " SB_SECRET_abc" is rejected.
        String lower = key.trim().toLowerCase();
        return lower.startsWith("sb_secret_")
                || lower.startsWith("service_role")
                || lower.startsWith("supabase_secret_")
                || lower.startsWith("secret_");
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    private static boolean complete(String url, String key) {
        return !blank(url) && !blank(key);
    }

    private static String trim(String value) {
        return blank(value) ? "" : value.trim();
    }

    private static String[] source(String url, String key, String source) {
        return new String[]{url, key, source};
    }
}
