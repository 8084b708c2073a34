/*
 * For players, restores health about every 120 ticks of the effect's countdown and, when another
 * mod's body heal action can be built, runs it as well; other entities are left alone.
 */
package com.brarira.fracturepoint.effect;

import com.google.gson.JsonObject;
import com.brarira.packengine.event.UseAction;
import com.brarira.packengine.event.UseActionRegistry;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.NotNull;

public class PropitalEffect extends MobEffect {
    /**
     * Cached result of bodyHeal(); null both before resolution and when the action is unavailable,
     * so bodyHealResolved tells those two apart.
     */
    private static UseAction bodyHeal;
    private static boolean bodyHealResolved;

    public PropitalEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF88);
    }

    @Override
    public boolean applyEffectTick(@NotNull LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            if (player.getHealth() < player.getMaxHealth()) {
                // Heals 1 plus the amplifier: amplifier 0 gives 1, amplifier 2 gives 3.
                player.heal(1.0F + amplifier);
            }
            UseAction heal = bodyHeal();
            if (heal != null) {
                heal.execute(player, player, ItemStack.EMPTY);
            }
            return true;
        }

        // Non-players get no healing but keep the effect.
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Fires only when the remaining duration is a multiple of 120, six seconds at 20 ticks a
        // second.
        return duration % 120 == 0;
    }

    // Heals every body part through Legendary Survival Overhaul's body_heal
    // action. Resolved once; nothing is touched unless that mod is installed.
    private static UseAction bodyHeal() {
        if (bodyHealResolved) {
            return bodyHeal;
        }
        // Set before the lookup, so a missing mod or a failed create is not retried on later
        // ticks.
        bodyHealResolved = true;
        if (!ModList.get().isLoaded("legendarysurvivaloverhaul")) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", "legendarysurvivaloverhaul:body_heal");
        json.addProperty("parts", "all");
        json.addProperty("amount", 1.0F);
        try {
            // Any exception from create leaves the action null, so the effect then restores only
            // health.
            bodyHeal = UseActionRegistry.create("legendarysurvivaloverhaul:body_heal", json);
        } catch (Exception ignored) {
            bodyHeal = null;
        }
        return bodyHeal;
    }
}
