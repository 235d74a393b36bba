// Stand-in for Fabric Loader, the host program that loads this mod: only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    /**
     * The working directory stands for the game's run folder, so the config dir is "config" under it.
     */
    static FabricLoader getInstance() {
        return () -> Path.of("config");
    }

    Path getConfigDir();
}
