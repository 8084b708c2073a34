// Stand-in for Lambent's client entry (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.lambent.client;

import com.brarira.lambent.api.LightFrame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;

/** Lambent: runs the registered light collectors once a frame (after entities) and keeps the frame they filled. */
@Mod("lambent")
public final class LambentClient {
    private record Collector(int order, Consumer<LightFrame> collector) {}

    private static final List<Collector> COLLECTORS = new ArrayList<>();
    private static final Map<Integer, Float> FADES = new HashMap<>();
    /** Whether the shadow pass is drawing now. */
    public static boolean shadows;
    /** The light around a point; lighting isn't simulated here, so it is dark unless set. */
    public static Function<Vec3, Vector3f> ambient = at -> new Vector3f();
    /** The last frame collected. */
    public static LightFrame last;

    /** The frame listener is only ever called on the client, where the event is posted. */
    public LambentClient() {
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, event -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                frame(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
            }
        });
    }

    /** Collectors run in ascending order. */
    public static void register(int order, Consumer<LightFrame> collector) {
        COLLECTORS.add(new Collector(order, collector));
        COLLECTORS.sort(Comparator.comparingInt(Collector::order));
    }

    public static boolean drawingShadows() {
        return shadows;
    }

    /** Collects one frame's lights. */
    public static LightFrame frame(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        LightFrame frame = new LightFrame(minecraft, minecraft.gameRenderer.getMainCamera(), partialTick);
        for (Collector collector : List.copyOf(COLLECTORS)) collector.collector().accept(frame);
        return last = frame;
    }

    public static float fade(int key, float rate) {
        return FADES.merge(key, rate, (old, add) -> Math.min(1f, old + add));
    }
}
