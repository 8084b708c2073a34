/*
 * Runs the mod's effects on a test player while the server ticks. Cure is checked against the
 * configured effect list, which a test changes and leave restores. Propital is checked by its
 * healing schedule.
 */
package com.brarira.fracturepoint.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.fracturepoint.TestWorld;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.init.FPEffects;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod's effects on a ticking player: Cure removes the configured effects, Propital heals every 120 ticks. */
class EffectsTest {
    /**
     * Set by each test and removed from the server's player list in leave.
     */
    private ServerPlayer player;

    @AfterEach
    void leave() {
        // Restores the default Cure list, so a changed list does not carry over to other tests.
        FPConfig.CURE_CANCELED_EFFECTS.set(FPConfig.CURE_CANCELED_EFFECTS.getDefault());
        TestWorld.server().getPlayerList().remove(player);
    }

    @Test
    void cureRemovesTheConfiguredEffectsEachTick() {
        player = TestWorld.player();
        player.addEffect(new MobEffectInstance(FPEffects.CURE, 100));
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200));
        TestWorld.tick(1);
        assertFalse(player.hasEffect(MobEffects.POISON));
        // With the default list, one tick removes poison and leaves hunger.
        assertTrue(player.hasEffect(MobEffects.HUNGER));

        // A bad id and an unknown id sit in the list with hunger; the tick below still runs, and
        // hunger is removed.
        FPConfig.CURE_CANCELED_EFFECTS.set(List.of("minecraft:hunger", "not an id", "minecraft:missing"));
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        player.addEffect(new MobEffectInstance(MobEffects.WITHER, 200));
        TestWorld.tick(1);
        assertFalse(player.hasEffect(MobEffects.HUNGER));
        // Poison is no longer listed, so it stays, and Cure does not remove itself.
        assertTrue(player.hasEffect(MobEffects.POISON));
        assertTrue(player.hasEffect(FPEffects.CURE));
    }

    @Test
    void propitalHealsWhenTheTimeLeftIsAMultipleOf120() {
        player = TestWorld.player();
        player.setHealth(10);
        player.addEffect(new MobEffectInstance(FPEffects.PROPITAL, 240));
        TestWorld.tick(1);
        // The first tick of a 240-tick effect already heals 1: 10 to 11.
        assertEquals(11, player.getHealth());
        TestWorld.tick(119);
        assertEquals(11, player.getHealth());
        TestWorld.tick(1);
        // The heal comes 120 ticks after the first, at tick 121.
        assertEquals(12, player.getHealth());
        TestWorld.tick(119);
        assertEquals(12, player.getHealth());
        // After 240 ticks there is no third heal, and the effect is gone.
        assertFalse(player.hasEffect(FPEffects.PROPITAL));

        player.addEffect(new MobEffectInstance(FPEffects.PROPITAL, 120, 2));
        TestWorld.tick(1);
        // Amplifier 2 heals 3 at once: 12 to 15.
        assertEquals(15, player.getHealth());
    }
}
