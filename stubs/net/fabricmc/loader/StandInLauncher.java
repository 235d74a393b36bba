// Stand-in for the host's launch (Fabric Loader starting Minecraft): no game, only the mod's client entrypoints.
package net.fabricmc.loader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;

public final class StandInLauncher {
    public static void main(String[] args) throws Exception {
        try (Reader reader = new InputStreamReader(
                StandInLauncher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonElement mod = JsonParser.parseReader(reader);
            for (JsonElement entrypoint : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                // Only class-name strings work here; Fabric Loader also accepts object entries
                // with an adapter and value, which make this stub throw.
                Class<?> type = Class.forName(entrypoint.getAsString());
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
    }
}
