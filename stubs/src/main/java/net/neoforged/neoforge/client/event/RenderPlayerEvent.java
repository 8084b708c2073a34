// Stand-in for NeoForge's RenderPlayerEvent (NeoForge isn't available here): posted by the player renderer.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A player about to be drawn. */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final PlayerRenderer renderer;

    protected RenderPlayerEvent(Player player, PlayerRenderer renderer) {
        this.player = player;
        this.renderer = renderer;
    }

    public Player getEntity() {
        return player;
    }

    public PlayerRenderer getRenderer() {
        return renderer;
    }

    /** Before the model is posed and drawn (its part visibility already set); cancelling skips the player. */
    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player player, PlayerRenderer renderer) {
            super(player, renderer);
        }
    }
}
