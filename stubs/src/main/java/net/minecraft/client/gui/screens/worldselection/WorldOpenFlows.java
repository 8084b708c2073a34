// Stand-in for Minecraft's WorldOpenFlows (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/** Opens singleplayer worlds. */
public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Starts the world (an empty flat one, made if new); onFail runs if it can't start. */
    public void openWorld(String levelId, Runnable onFail) {
        try {
            minecraft.openWorld(levelId);
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(WorldOpenFlows.class).error("Failed to open world {}", levelId, e);
            minecraft.disconnect();
            onFail.run();
        }
    }
}
