// Stand-in for TACZ's bullet entity (TACZ isn't available here): a projectile of type tacz:bullet.
package com.tacz.guns.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** A TACZ bullet; FracturePoint tells TACZ hits by the entity type's tacz namespace. */
public class EntityKineticBullet extends Projectile {
    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) {
        super(type, level);
    }
}
