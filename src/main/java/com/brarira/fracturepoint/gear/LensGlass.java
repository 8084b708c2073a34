package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Cracks on the lens of worn gear that has a glass overlay. The number of
 * cracks follows the glass's wear, which is counted from the damage value
 * recorded when the lens was last replaced. A fully worn glass shatters.
 *
 * hurt() records where each hit came from in lens space, and shots that cross
 * the lens plane (or some hard hits from the front) crack it directly. A tick
 * pass keeps the recorded base in line with repairs, drops cracks the wear no
 * longer covers, and adds cracks up to the wear, near the last hit when there
 * was one, scattered otherwise.
 */
@EventBusSubscriber(modid = "fracturepoint")
public final class LensGlass {
    private LensGlass() {}

    /** The impacts, each with x, y, from and seed in lens space. */
    private static final String CRACKS = "fp_lens_cracks";
    /** The damage value when the lens was last replaced. */
    private static final String BASE = "fp_lens_base";
    /** Marks a full shatter, so it reports once per wear cycle. */
    private static final String SHATTERED = "fp_lens_shattered";

    /** At most this many impacts on one glass. */
    public static final int IMPACTS = 5;
    /** Wear fraction each crack stands for. */
    public static final float STEP = 0.19f;

    /** Ticks a recorded hit keeps steering new cracks toward its point. */
    private static final int AIM_TICKS = 60;

    // Half sizes of the lens panel, and its distance in front of the eyes.
    private static final double LENS_X = 0.09;
    private static final double LENS_Y = 0.07;
    private static final double LENS_OUT = 0.1;

    /** Last hit point per wearer, [x, y, tick] in lens space. */
    private static final Map<LivingEntity, float[]> LAST_HIT = new WeakHashMap<>();

    /** Whether this helmet or face gear has a glass overlay. */
    public static boolean hasGlass(ItemStack stack) {
        ArmorDefinition armor = stack.isEmpty() ? null : Gear.of(stack);
        return armor != null && armor.overlay() != null && armor.overlay().glass();
    }

    /** 0 pristine / 1 shattered, from the damage taken since the last replacement. */
    public static float wear(ItemStack stack) {
        // Items that take no damage never wear.
        if (!stack.isDamageableItem() || stack.getMaxDamage() <= 0) return 0f;
        CompoundTag tag = StackData.tag(stack);
        int base = tag == null ? 0 : tag.getInt(BASE);
        // Clamped at zero, since damage can fall below the base after a repair until the tick
        // lowers the base.
        float worn = Math.max(0, stack.getDamageValue() - base) / (float) stack.getMaxDamage();
        // The first 10% of durability leaves the glass untouched, and wear reaches 1 at 95%. For
        // example, 100 damage out of 200 gives 0.5, and (0.5 - 0.1) / 0.85 ≈ 0.47.
        return Mth.clamp((worn - 0.1f) / 0.85f, 0f, 1f);
    }

    /** Whether the glass is fully worn. */
    public static boolean broken(ItemStack stack) {
        return hasGlass(stack) && wear(stack) >= 1f;
    }

    /**
     * The rendered list, [x, y, from, seed] per impact, unused slots given
     * a from of 9.
     */
    public static float[] impacts(ItemStack stack) {
        float[] out = new float[IMPACTS * 4];
        // A from of 9 lies above any wear value, which is at most 1.
        for (int i = 0; i < IMPACTS; i++) out[i * 4 + 2] = 9f;
        CompoundTag tag = StackData.tag(stack);
        if (tag == null || !tag.contains(CRACKS, Tag.TAG_LIST)) return out;
        ListTag list = tag.getList(CRACKS, Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(IMPACTS, list.size()); i++) {
            CompoundTag impact = list.getCompound(i);
            out[i * 4] = impact.getFloat("x");
            out[i * 4 + 1] = impact.getFloat("y");
            out[i * 4 + 2] = impact.getFloat("from");
            out[i * 4 + 3] = impact.getFloat("seed");
        }
        return out;
    }

    /** Whether replacing the lens would change anything. */
    public static boolean canReplace(ItemStack stack) {
        if (!hasGlass(stack)) return false;
        CompoundTag tag = StackData.tag(stack);
        // && binds before ||: the glass can be replaced while it has wear or any stored cracks.
        return wear(stack) > 0f || tag != null && tag.contains(CRACKS);
    }

    /**
     * Fresh glass: cracks off and the current damage value recorded as the
     * new base, so wear starts from zero.
     */
    public static void replace(ItemStack stack) {
        int damage = stack.getDamageValue();
        StackData.edit(stack, tag -> {
            tag.remove(CRACKS);
            tag.remove(SHATTERED);
            // A base of 0 is removed rather than stored, which reads the same.
            if (damage > 0) tag.putInt(BASE, damage);
            else tag.remove(BASE);
        });
    }

    private static int count(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        return tag == null ? 0 : tag.getList(CRACKS, Tag.TAG_COMPOUND).size();
    }

    private static void addImpact(ItemStack stack, float x, float y, float from, RandomSource rng) {
        // Extra impacts past the cap are dropped.
        if (count(stack) >= IMPACTS) return;
        CompoundTag impact = new CompoundTag();
        impact.putFloat("x", Mth.clamp(x, -1f, 1f));
        impact.putFloat("y", Mth.clamp(y, -1f, 1f));
        impact.putFloat("from", from);
        // The seed falls in [0, 200).
        impact.putFloat("seed", rng.nextFloat() * 200f);
        StackData.edit(stack, tag -> {
            ListTag list = tag.getList(CRACKS, Tag.TAG_COMPOUND);
            list.add(impact);
            tag.put(CRACKS, list);
        });
    }

    /**
     * Adds a crack at lens point {@code (x, y)} unless the glass is missing
     * or already broken.
     */
    public static void strike(ItemStack stack, float x, float y, RandomSource rng) {
        if (!hasGlass(stack) || broken(stack)) return;
        // The start is set 0.14 below the current wear, so this crack is not pruned unless wear
        // falls below that. For example, at wear 0.3 it starts at 0.16.
        addImpact(stack, x, y, wear(stack) - 0.14f, rng);
    }

    /**
     * Intersects a shot (starting at {@code from}, moving by {@code delta})
     * with the lens plane in front of the wearer's eyes, returning lens-space
     * x, y, or null when it moves away or misses the panel by more than a
     * quarter of its size.
     */
    private static float[] crossing(Player wearer, Vec3 from, Vec3 delta) {
        Vec3 fwd = Vec3.directionFromRotation(wearer.getXRot(), wearer.getYRot());
        double toward = delta.dot(fwd);
        // A negative dot means the shot moves toward the face. The small margin also keeps the
        // division below away from zero.
        if (toward > -1e-4) return null; // moving away (or idle) can't reach the lens
        Vec3 o = wearer.getEyePosition().add(fwd.scale(LENS_OUT));
        // t is how many steps of delta it takes to reach the lens plane.
        double t = o.subtract(from).dot(fwd) / toward;
        Vec3 offPlane = from.add(delta.scale(t)).subtract(o);
        float yaw = wearer.getYRot() * Mth.DEG_TO_RAD;
        // Right is taken from yaw alone, so the panel has no roll. Down follows from right ×
        // forward.
        Vec3 right = new Vec3(-Mth.cos(yaw), 0d, -Mth.sin(yaw));
        Vec3 down = right.cross(fwd);
        double x = offPlane.dot(right) / LENS_X;
        double y = offPlane.dot(down) / LENS_Y;
        // Allows a quarter past each edge (1.25). addImpact later clamps the point back to ±1.
        return Math.abs(x) > 1.25d || Math.abs(y) > 1.25d ? null : new float[]{(float) x, (float) y};
    }

    /**
     * Lens-space point for a direction, from its yaw and pitch offsets to the
     * wearer's view, or null when it lies behind the head.
     */
    private static float[] looking(Player wearer, Vec3 toward) {
        double horiz = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
        float yaw = (float) Math.toDegrees(Math.atan2(-toward.x, toward.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(toward.y, horiz));
        float dy = Mth.wrapDegrees(yaw - wearer.getYRot());
        if (Math.abs(dy) > 110f) return null; // behind the head can't reach the lens
        // A yaw offset of 75° and a pitch offset of 55° reach the panel edge. For example, 30° to
        // the right gives x = 0.4.
        return new float[]{Mth.clamp(dy / 75f, -1f, 1f), Mth.clamp(-(pitch - wearer.getXRot()) / 55f, -1f, 1f)};
    }

    private static void hurt(LivingEntity victim, DamageSource source, float amount) {
        // Runs on the server only, and only for players.
        if (victim.level().isClientSide() || !(victim instanceof Player wearer)) return;
        boolean anyGlass = false;
        // Nothing is recorded unless some worn piece has intact glass.
        for (ItemStack piece : GearMenus.worn(wearer)) anyGlass |= hasGlass(piece) && !broken(piece);
        if (!anyGlass) return;

        // where the hit points, in lens space
        float[] point = null;
        boolean bullet = false;
        Entity projectile = source.getDirectEntity();
        RandomSource rng = wearer.getRandom();
        if (projectile != null && (projectile instanceof Projectile || BulletHoles.isBullet(source))
            && !source.is(DamageTypeTags.IS_EXPLOSION)) {
            Vec3 delta = projectile.getDeltaMovement();
            if (delta.lengthSqr() > 1e-6) {
                // The ray starts one step back, so it covers the movement that ended at the
                // projectile's current position.
                point = crossing(wearer, projectile.position().subtract(delta), delta);
                bullet = point != null;
                // a shot that misses the lens still gives a direction
                if (point == null) point = looking(wearer, delta.reverse());
            }
        } else {
            Vec3 src = source.getSourcePosition();
            if (src != null) {
                point = looking(wearer, src.subtract(wearer.getEyePosition()));
                // a hard hit from a living attacker in front sometimes cracks the lens
                bullet = point != null && projectile instanceof LivingEntity
                    && amount >= 5f && Math.abs(point[0]) < 0.8f
                    && rng.nextFloat() < 0.35f;
            }
        }
        if (point == null) return;
        // remember where the hit came from, for the cracks the tick adds
        LAST_HIT.put(wearer, new float[]{point[0], point[1], wearer.tickCount});
        if (!bullet) return;
        for (ItemStack piece : GearMenus.worn(wearer)) {
            if (!hasGlass(piece) || broken(piece)) continue;
            addImpact(piece,
                point[0] + (rng.nextFloat() - .5f) * 0.08f,
                point[1] + (rng.nextFloat() - .5f) * 0.08f,
                wear(piece) - 0.14f, rng);
        }
    }

    private static void tick(ServerPlayer player) {
        // Runs once every 10 ticks.
        if (player.tickCount % 10 != 0) return;
        for (ItemStack piece : GearMenus.worn(player)) {
            if (!hasGlass(piece) || !piece.isDamageableItem()) continue;
            CompoundTag tag = StackData.tag(piece);
            // damage fell below the recorded base (e.g. a repair), so lower the base
            if (tag != null && tag.getInt(BASE) > piece.getDamageValue()) {
                StackData.edit(piece, t -> {
                    // A damage value of 0 removes the base, the same as replace().
                    if (piece.getDamageValue() > 0) t.putInt(BASE, piece.getDamageValue());
                    else t.remove(BASE);
                });
            }
            float wear = wear(piece);
            prune(piece, wear);
            // One crack per 0.19 of wear, rounded up and capped at 5. For example, wear 0.4 gives
            // ceil(2.1) = 3, and 0.77 gives 5.
            int wanted = wear <= 0f ? 0 : Math.min(IMPACTS, (int) Math.ceil(wear / STEP));
            // a recent hit draws new cracks toward its point
            float[] aim = LAST_HIT.get(player);
            // The hit must be under 60 ticks old and not recorded at a tick later than now.
            boolean aimed = aim != null && player.tickCount - aim[2] < AIM_TICKS && player.tickCount >= aim[2];
            RandomSource rng = player.getRandom();
            for (int n = count(piece); n < wanted; n++) {
                float x, y;
                if (aimed) {
                    // cluster around the hit point
                    x = aim[0] + (rng.nextFloat() - .5f) * 0.5f;
                    y = aim[1] + (rng.nextFloat() - .5f) * 0.5f;
                } else {
                    // random point in a ring around the middle of the panel
                    float a = rng.nextFloat() * Mth.TWO_PI;
                    // The radius falls in [0.5, 0.95); the square root pushes picks toward the
                    // outer edge.
                    float r = 0.5f + 0.45f * (float) Math.sqrt(rng.nextFloat());
                    x = (float) Math.cos(a) * r;
                    y = (float) Math.sin(a) * r;
                }
                // The n-th crack starts at n × 0.19, so prune() drops it again once wear falls
                // below that.
                addImpact(piece, x, y, n * STEP, rng);
            }
            tag = StackData.tag(piece);
            boolean shattered = tag != null && tag.getBoolean(SHATTERED);
            // The flag makes the shatter sound and message play once per time the glass reaches
            // full wear.
            if (wear >= 1f && !shattered) {
                StackData.edit(piece, t -> t.putBoolean(SHATTERED, true));
                player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1f, 0.85f);
                player.displayClientMessage(Component.translatable("message.fracturepoint.lens.shattered")
                    .withStyle(ChatFormatting.RED), true);
            } else if (wear < 1f && shattered) {
                // Clearing the flag once wear drops lets a later shatter report again.
                StackData.edit(piece, t -> t.remove(SHATTERED));
            }
        }
    }

    /** Drops the cracks that start above the current wear, e.g. after a repair. */
    private static void prune(ItemStack piece, float wear) {
        CompoundTag tag = StackData.tag(piece);
        if (tag == null || !tag.contains(CRACKS) || wear >= 1f) return; // shatters persist
        boolean stale = false;
        // A read-only pass first, so the stack is only edited when something is actually stale.
        for (Tag c : tag.getList(CRACKS, Tag.TAG_COMPOUND)) stale |= ((CompoundTag) c).getFloat("from") > wear;
        if (!stale) return;
        StackData.edit(piece, t -> {
            ListTag kept = new ListTag();
            for (Tag c : t.getList(CRACKS, Tag.TAG_COMPOUND)) {
                if (((CompoundTag) c).getFloat("from") <= wear) kept.add(c);
            }
            if (kept.isEmpty()) t.remove(CRACKS);
            else t.put(CRACKS, kept);
        });
    }

    /**
     * Low priority runs after most handlers, so a hit they cancel leaves the lens alone.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (event.isCanceled()) return;
        hurt(event.getEntity(), event.getSource(), event.getAmount());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are ticked, which keeps crack changes on the server.
        if (event.getEntity() instanceof ServerPlayer sp) tick(sp);
    }
}
