/*
 * Loads the Tree Network config when the client starts and prints one line: either the Supabase
 * URL with the realtime state, or the reason the network is off.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.TreeNetworkConfig;
import net.fabricmc.api.ClientModInitializer;

public class EmoteSelectClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        TreeNetworkConfig config = TreeNetworkConfig.load();
        if (config.usable()) {
            System.out.println("[TREE_NETWORK] Tree Network enabled: " + config.supabaseUrl()
                    + " (realtime " + (config.realtimeEnabled() ? "on" : "off") + ")");
        } else {
            // The disabled reason is an Optional, so orElse("") prints an empty reason instead of
            // "Optional.empty" when none is given.
            System.out.println("[TREE_NETWORK] Tree Network disabled: " + config.disabledReason().orElse(""));
        }
    }
}
