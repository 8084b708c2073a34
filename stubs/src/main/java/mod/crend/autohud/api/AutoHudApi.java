// Stand-in for AutoHUD's API interface (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package mod.crend.autohud.api;

import net.minecraft.world.entity.player.Player;

/** What another mod tells AutoHUD. */
public interface AutoHudApi {
    String modId();

    /** Called every client tick with the local player. */
    void tickState(Player player);
}
