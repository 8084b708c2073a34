package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.item.FsbShieldItem;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/** The held shield gets a hitbox. Bullets that cross the plate are cancelled;
 *  everything else strikes the body as usual, except that a braced shield
 *  also blocks other hits coming from ahead. */
@EventBusSubscriber(modid = "fracturepoint")
public final class ShieldGuard {

    /** Plate-texture pixels → metres. */
    public static final float PIXEL = 0.045f;
    /** How far in front of the holder the face plane sits. */
    public static final float AHEAD = 0.5f;
    /** Sideways offset of the plate at rest. */
    public static final float ASIDE = 0.12f;
    public static final float FOOT = 0.42f;
    /** Plate extent in pixels: bottom and top above the plate base, and half
     *  its width. */
    public static final float PLATE_BOTTOM = 4f, PLATE_TOP = 35f, PLATE_HALF = 6.5f;
    /** Position of the lamp on the plate. */
    public static final float LAMP_Y = 26f, LAMP_OUT = 3.1f;
    /** How far crouching lowers the plate. */
    public static final float CROUCH_DROP = 0.125f;
    /** Sideways offset of the plate when braced. */
    public static final float BRACED_ASIDE = 0.03f;
    /** Knockback multiplier while braced. */
    public static final float BRACED_KNOCKBACK = 0.25f;

    public static float aside(LivingEntity holder) {
        return FsbShieldItem.side(holder) * (FsbShieldItem.braced(holder) ? BRACED_ASIDE : ASIDE);
    }

    /** Last bullet each holder blocked, so one bullet is only handled once. */
    private static final Map<LivingEntity, Integer> LAST = new WeakHashMap<>();

    private ShieldGuard() {}

    /** Horizontal forward direction from the head's yaw. */
    public static Vec3 forward(LivingEntity holder) {
        return Vec3.directionFromRotation(0, holder.getYHeadRot());
    }

    public static Vec3 left(Vec3 forward) {
        // Horizontal perpendicular to forward; a forward of (0,0,1) gives (1,0,0).
        return new Vec3(forward.z, 0, -forward.x);
    }

    /** Height of the plate base above the holder's feet. */
    public static float base(LivingEntity holder) {
        return 0.23999998f - (holder.isCrouching() ? CROUCH_DROP : 0f);
    }

    /** Where a bullet from {@code from} moving along {@code velocity} meets
     *  the plate: [height px above plate base, sideways px from plate centre],
     *  or null when it misses. */
    @Nullable
    public static float[] strike(LivingEntity holder, Vec3 from, Vec3 velocity) {
        // A near-zero velocity has no usable direction.
        if (velocity.lengthSqr() < 1.0E-6) return null;
        Vec3 dir = velocity.normalize();
        Vec3 forward = forward(holder);
        // Only bullets moving back toward the holder count. This also keeps ahead at or below
        // -0.05, so the division below stays away from zero.
        if (dir.dot(forward) > -0.05) return null; // not heading toward the face
        Vec3 plane = holder.position().add(forward.scale(AHEAD));
        double ahead = dir.dot(forward);
        // Ray-plane intersection: steps along dir to the face plane, which lies AHEAD metres along
        // forward.
        Vec3 hit = from.add(dir.scale(plane.subtract(from).dot(forward) / ahead));
        Vec3 rel = hit.subtract(holder.position());
        // Metres to pixels: 0.76 m above the plate base is about 16.9 px.
        float up = (float) ((rel.y - base(holder)) / PIXEL);
        float across = (float) ((rel.dot(left(forward)) - aside(holder)) / PIXEL);
        // Inside the plate only, 4 to 35 px up and within 6.5 px of the centre line.
        if (up < PLATE_BOTTOM || up > PLATE_TOP || Math.abs(across) > PLATE_HALF) return null;
        return new float[]{up, across};
    }

    /**
     * HIGH priority so the cancel happens ahead of default-priority handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingIncomingDamageEvent event) {
        LivingEntity holder = event.getEntity();
        if (holder.level().isClientSide()) return;
        ItemStack shield = FsbShieldItem.carried(holder);
        if (shield.isEmpty()) return;
        if (!BulletHoles.isBullet(event.getSource())) {
            // A braced shield blocks non-bullet hits coming from ahead.
            if (FsbShieldItem.braced(holder) && fromAhead(holder, event.getSource())) {
                event.setCanceled(true);
                holder.level().playSound(null, holder.getX(), holder.getEyeY(), holder.getZ(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f,
                        0.8f + holder.getRandom().nextFloat() * 0.2f);
                // Costs a quarter of the damage, at least 1: 10 damage costs 2, 3 damage costs 1.
                shield.hurtAndBreak(Math.max(1, (int) (event.getAmount() / 4)), holder,
                        EquipmentSlot.OFFHAND);
            }
            return;
        }

        Entity bullet = event.getSource().getDirectEntity();
        float[] hit = strike(holder, bullet.position(), bullet.getDeltaMovement());
        if (hit == null) return; // body shot — normal damage applies

        // Cancelled even for a repeat of the same bullet. Only the holes, sound, particles and
        // durability are once per bullet.
        event.setCanceled(true);
        // Only the latest bullet id is kept per holder. The weak map drops a holder once nothing
        // else refers to it.
        Integer last = LAST.put(holder, bullet.getId());
        if (last != null && last == bullet.getId()) return; // already blocked this bullet
        BulletHoles.shieldHit(holder, shield, bullet.position(), bullet.getDeltaMovement());
        Vec3 forward = forward(holder);
        // Slightly ahead of the face plane, so the sound and particles sit on the plate front.
        Vec3 at = holder.position().add(forward.scale(0.55))
                .add(left(forward).scale(aside(holder)));
        // World height of the hit point on the plate.
        double y = holder.getY() + base(holder) + hit[0] * PIXEL;
        holder.level().playSound(null, at.x, y, at.z, SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.9f, 0.75f + holder.getRandom().nextFloat() * 0.2f);
        if (holder.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CRIT, at.x, y, at.z, 6, 0.05, 0.05, 0.05, 0.25);
        }
        shield.hurtAndBreak(1, holder, EquipmentSlot.OFFHAND);
    }

    /** True when the damage source lies in front of the holder, within a cone
     *  around the horizontal forward direction, and the damage does not
     *  bypass shields. */
    private static boolean fromAhead(LivingEntity holder, DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_SHIELD)) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        // Compares horizontally only; any height difference is ignored.
        Vec3 to = new Vec3(from.x - holder.getX(), 0, from.z - holder.getZ());
        // A source within 0.01 m horizontally does not count. The 0.35 dot limit is a cone of
        // about 69.5 degrees either side of forward.
        return to.lengthSqr() > 1.0E-4 && to.normalize().dot(forward(holder)) > 0.35;
    }

    /** A braced shield takes a quarter of the usual knockback. */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (FsbShieldItem.braced(event.getEntity())) {
            event.setStrength(event.getStrength() * BRACED_KNOCKBACK);
        }
    }

    /** While a shield is carried, the body turns with the head. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (FsbShieldItem.carried(player).isEmpty()) return;
        // Runs every tick, so the body yaw never lags the head while a shield is carried.
        player.yBodyRot = player.getYHeadRot();
    }
}
