// Stand-in for Minecraft's ArmorStand (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.decoration;

import com.brarira.fracturepoint.gear.BulletHoles;

import net.minecraft.core.Rotations;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A stand that wears equipment. It ignores most damage: a player's hit only wobbles it, a second
 * one within 5 ticks (or a projectile, an explosion, a creative player) breaks it, dropping what
 * it wears.
 */
public class ArmorStand extends LivingEntity {
    private Rotations headPose = new Rotations(0, 0, 0);
    private boolean marker;
    private long lastHit = Long.MIN_VALUE;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public Rotations getHeadPose() { return headPose; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }

    /** Kept as ArmorStandMixin's target: hurt(DamageSource, float). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // What ArmorStandMixin injects at HEAD at run time.
        BulletHoles.onArmorStandHurt(this, source);
        if (level().isClientSide || isRemoved()) return false;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            kill();
            return false;
        }
        if (isInvulnerableTo(source) || isInvisible() || marker) return false;
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            breakApart();
            return false;
        }
        boolean kills = source.is(DamageTypeTags.IS_PROJECTILE);
        if (!kills && !source.is(DamageTypes.PLAYER_ATTACK)) return false;
        if (source.getEntity() instanceof Player player && !player.getAbilities().mayBuild) return false;
        if (source.isCreativePlayer()) {
            kill();
            return true;
        }
        long now = level().getGameTime();
        if (now - lastHit > 5 && !kills) {
            lastHit = now;
        } else {
            breakApart();
        }
        return true;
    }

    private void breakApart() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            level().addFreshEntity(new ItemEntity(level(), getX(), getY() + 1, getZ(), stack));
            setItemSlot(slot, ItemStack.EMPTY);
        }
        kill();
    }

    @Override
    public void kill() {
        remove(RemovalReason.KILLED);
    }
}
