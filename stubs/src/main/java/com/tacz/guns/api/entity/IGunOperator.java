// Stand-in for TACZ's IGunOperator (TACZ isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.tacz.guns.api.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A living entity as a gun user. */
@FunctionalInterface
public interface IGunOperator {
    /** Whether shooting and reloading use up ammo: for players outside creative mode. */
    boolean needCheckAmmo();

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return () -> entity instanceof Player player && !player.isCreative();
    }
}
