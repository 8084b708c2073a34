// Stand-in for packengine's ThirdPersonAnimations (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.client.anim;

import com.brarira.packengine.client.PackEngineRig;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimationClip;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Which engine item clip each entity plays in third person, until it runs out or is stopped. */
public final class ThirdPersonAnimations {
    private static final Map<Integer, PackEngineRig.Playing> PLAYING = new HashMap<>();

    public static void play(int entityId, PackEngineItem item, String clip) {
        PLAYING.put(entityId, new PackEngineRig.Playing("", item, clip, PackEngineRig.now(), 0));
    }

    public static void stop(int entityId) {
        PLAYING.remove(entityId);
    }

    /** What the entity plays now; a clip that has run out is dropped. */
    public static @Nullable PackEngineRig.Playing playing(int entityId) {
        PackEngineRig.Playing playing = PLAYING.get(entityId);
        if (playing == null || playing.item() == null) return playing;
        AnimationClip clip = PackEngineRig.clip(playing.item().getDefinition(), playing.clip(), false);
        if (clip != null && PackEngineRig.now() - playing.start() > clip.length()) {
            PLAYING.remove(entityId);
            return null;
        }
        return playing;
    }
}
