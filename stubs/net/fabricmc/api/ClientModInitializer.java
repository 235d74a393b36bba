// Stand-in for Fabric's client entrypoint type, which the host calls when the game starts.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
