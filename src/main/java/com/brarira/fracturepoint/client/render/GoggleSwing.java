package com.brarira.fracturepoint.client.render;

import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.pack.GoggleDefinition;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Eases the goggles between up and down, so switching the visor swings the goggles rather than
 * snapping them.
 */
public final class GoggleSwing {
    private static final class State {
        float down; // the displayed amount, 0 = up, 1 = down
        long last;
    }

    /**
     * Weak keys, so an entity's state goes once nothing else holds the entity.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    private GoggleSwing() {
    }

    /**
     * The eased swing amount for {@code entity} (0 = up, 1 = down), moving over the {@code lowered}
     * model's duration. Without an entity the target is returned directly.
     */
    public static float down(@Nullable LivingEntity entity, ItemStack helmet, GoggleDefinition.Lowered lowered) {
        float target = Visor.isOpen(helmet) ? 0f : 1f;
        if (entity == null)
            return target;
        long now = System.nanoTime();
        State state = STATES.get(entity);
        if (state == null) {
            state = new State();
            // A new state starts at the target, so the first sight of an entity shows no swing.
            state.down = target;
            state.last = now;
            STATES.put(entity, state);
        }
        // Elapsed time is capped at 0.1 s so a long gap moves the swing only a little. Dividing by
        // the duration makes a full swing take lowered.seconds(); for example, 16 ms over 0.5 s is
        // a step of 0.032.
        float dt = Math.min(0.1f, (now - state.last) / 1_000_000_000f) / lowered.seconds();
        state.last = now;
        state.down = state.down < target ? Math.min(target, state.down + dt) : Math.max(target, state.down - dt);
        float s = state.down;
        // For example, s = 0.25 gives 0.15625 and s = 0.5 gives 0.5.
        return s * s * (3f - 2f * s); // smoothstep
    }
}
