/*
 * Starts the client entrypoint in a separate JVM with the test's classpath and a temporary working
 * directory, then checks the exact console output when the Supabase settings come only from
 * environment variables.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmoteSelectClientTest {
    @Test
    void launchLoadsConfigFromEnvironment(@TempDir Path dir) throws Exception {
        // A child process is used because the running JVM can't change its own environment; the
        // temp directory becomes the child's working directory, so relative paths resolve inside
        // it.
        ProcessBuilder launch = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.StandInLauncher")
                .directory(dir.toFile()).redirectErrorStream(true);
        launch.environment().put("TREE_SUPABASE_URL", "https://env.supabase.co");
        launch.environment().put("TREE_SUPABASE_PUBLIC_KEY", "env-key");
        launch.environment().put("TREE_NETWORK_REALTIME", "false");
        Process process = launch.start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        // Expects a line naming the environment as the source before the entrypoint's own line;
        // the "\n" separators assume println ends lines with a single newline.
        assertEquals("[TREE_NETWORK] Config loaded from environment\n"
                + "[TREE_NETWORK] Tree Network enabled: https://env.supabase.co (realtime off)\n", output);
    }
}
