// Stand-in for AutoHUD's main class (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package mod.crend.autohud;

import mod.crend.autohud.api.AutoHudApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** AutoHUD: keeps the added APIs and asks each one about the player every client tick. */
@Mod("autohud")
public final class AutoHud {
    public static final List<AutoHudApi> APIS = new ArrayList<>();

    /** Ticks with the client (the event is only posted there). */
    public AutoHud() {
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> tick());
    }

    public static void addApi(AutoHudApi api) {
        APIS.add(api);
    }

    public static void tick() {
        var player = Minecraft.getInstance().player;
        if (player != null) for (AutoHudApi api : APIS) api.tickState(player);
    }
}
