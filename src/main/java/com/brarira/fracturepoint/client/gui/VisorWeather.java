package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.shaders.Uniform;
import com.brarira.fracturepoint.client.compat.CruorCompat;
import com.brarira.fracturepoint.client.hand.PhantomHand;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.gear.GearMenus;
import com.brarira.fracturepoint.gear.LensGlass;
import com.brarira.fracturepoint.gear.Respirator;
import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.packengine.client.anim.ThirdPersonAnimations;
import com.brarira.packengine.common.item.PackEngineItem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "fracturepoint", bus = EventBusSubscriber.Bus.GAME)
public final class VisorWeather {
    /** Wipe length at 20 ticks/s, in client ticks. */
    private static final int WIPE_LENGTH = 22;
    /** Wipe ticks at which the sweep starts and finishes. */
    private static final int WIPE_START = 4, WIPE_END = 18;
    /** Minimum ticks between wipes. */
    private static final int WIPE_COOLDOWN = 300;
    /** Grime fraction at which auto-wipe fires. */
    private static final float WIPE_AT = 0.5f;

    /** The bundled hand item that plays the wipe clip. */
    private static final ResourceLocation HAND = ResourceLocation.fromNamespaceAndPath(
            "packengine", "fracturepoint_nvg_hand");
    private static final String WIPE_CLIP = "wipe";

    /** One state of the glass. During a wipe the previous layer keeps
     *  rendering where the sweep hasn't reached yet. Each layer carries its
     *  own noise seed for the shader. */
    private static final class Layer {
        float rain, snow, sheet, dust, soot, frost;
        final float seed;

        Layer(float seed) {
            this.seed = seed;
        }
    }

    private static final RandomSource RANDOM = RandomSource.create();

    private static Layer current = new Layer(1f);
    private static Layer previous;

    /** Ticks since the last wipe started; negative when no wipe is in flight. */
    private static int wipeTick = -1;
    private static int cooldown;
    private static float smear;
    private static float running;

    /** Soot left behind by wipes, and its value from before the wipe in flight. */
    private static float sootResidue, sootResidueBefore;

    private static boolean nearFire;

    /** Wetness up to which the glass keeps gathering moisture in wet biomes. */
    private static final float HUMID = 0.35f;

    private static final int X = 0, Y = 1, RADIUS = 2, AMOUNT = 3, SMEARED = 4, AGE = 5;

    private static final float[][] SPLATS = new float[6][6];
    private static final int[][] SPLAT_COLORS = new int[6][2];
    private static final int RED = 0x8E1111;
    private static final int RED_DRIED = 0x4E140E;
    /** Ticks before a splat has fully dried, at 20/s. */
    private static final float DRY_TICKS = 20f * 60f;

    private static float breath, breathBefore, exhaleScale, cold, fog;
    private static float exertion, gasp;
    private static boolean holding;
    private static int lastHurt, ticks;
    private static float yaw, yawSpeed;
    private static boolean active;

    private VisorWeather() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.isPaused()) return;

        float bodyYaw = player.getYRot();
        // Low-pass of the per-tick body turn, 30% per tick. wrapDegrees keeps a turn across the
        // ±180 seam small: 179 to -179 reads as +2, not -358.
        yawSpeed += (Mth.wrapDegrees(bodyYaw - yaw) - yawSpeed) * 0.3f;
        yaw = bodyYaw;

        boolean wasActive = active;
        active = FPConfig.VISOR_GLASS.get() && FPConfig.GEAR_OVERLAYS.get() && wearsGlass(player);
        if (!active) {
            // Cleared once, on the tick the glass stops showing.
            if (wasActive) clear();
            return;
        }
        // Wraps every 12000 ticks (600 s), so the shader's seconds run 0..600 and then restart at
        // 0.
        ticks = (ticks + 1) % 12000;

        Level level = player.level();
        BlockPos eye = BlockPos.containing(player.getEyePosition());
        boolean submerged = player.isEyeInFluid(FluidTags.WATER);

        // Looking up catches more of what falls; looking down catches less.
        float catchScale = Mth.clamp(0.55f - player.getXRot() / 90f * 0.45f, 0.1f, 1f);

        float rainAmount = 0f, snowAmount = 0f;
        if (level.isRaining() && level.canSeeSky(eye)
                && level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, eye).getY() <= eye.getY()) {
            Biome.Precipitation kind = level.getBiome(eye).value().getPrecipitationAt(eye);
            // Thunder doubles it, so rain and snow amounts can reach 2.
            float strength = level.getRainLevel(1f) * (level.isThundering() ? 2f : 1f);
            if (kind == Biome.Precipitation.RAIN) rainAmount = strength;
            else if (kind == Biome.Precipitation.SNOW) snowAmount = strength;
        }

        if (submerged) {
            // Under water the glass is fully wet and snow washes off.
            for (Layer layer : layers()) {
                layer.sheet = 1f;
                layer.rain = Math.max(layer.rain, 0.85f);
                layer.snow = 0f;
            }
            smear = 0f;
            clearSplats();
            // Grime slowly washes off and frost melts.
            for (Layer layer : layers()) {
                layer.dust *= 0.93f;
                layer.soot *= 0.995f;
                if (layer.frost > 0f) {
                    layer.frost = Math.max(0f, layer.frost - 0.01f);
                }
            }
            // Holds off the auto-wipe for at least 25 ticks after surfacing.
            cooldown = Math.max(cooldown, 25);
        } else {
            // Snow on the glass eases toward what is falling on it.
            current.snow += (snowAmount * catchScale - current.snow) * 0.02f;
            // Without precipitation the glass dries, except in wet biomes,
            // where it gathers moisture up to HUMID.
            boolean humid = level.getBiome(eye).is(Tags.Biomes.IS_WET);
            // Negative drying adds moisture. In a wet biome the glass goes from 0 to HUMID in 1400
            // ticks. Elsewhere 0.0004 dries a fully wet glass in 2500 ticks.
            float drying = rainAmount > 0f || snowAmount > 0f ? 0f
                    : humid ? (current.rain < HUMID ? -0.00025f : 0f) : 0.0004f;
            current.rain = Mth.clamp(current.rain + 0.001f * rainAmount * catchScale
                    + 0.0002f * current.snow - drying, 0f, 1f);
            for (Layer layer : layers()) {
                layer.sheet = Math.max(0f, layer.sheet - 0.025f);
            }
        }
        // Eases 5% per tick toward the target; under water the target is 0.
        running += ((submerged ? 0f : Math.min(1f, rainAmount * catchScale * 0.9f + current.sheet * 0.7f
                        + current.snow * 0.3f)) - running)
                * 0.05f;

        // Must be read before lastHurt is updated below. A rising hurtTime against the previous
        // tick means a new hit landed this tick.
        boolean wasHurt = player.hurtTime > lastHurt;

        if (!submerged) grime(player, level, eye, rainAmount * catchScale, snowAmount);

        // Blood drops come from Cruor when it is loaded, otherwise from
        // getting hurt with something close by.
        if (CruorCompat.available()) {
            CruorCompat.cover();
            float aspect = aspect(mc);
            CruorCompat.drain(drop -> {
                // Drops arriving while under water are discarded.
                if (submerged) return;
                // Map the screen-space drop into glass space;
                // texture V is inverted relative to glass space.
                addSplat((drop.x() * 2f - 1f) * aspect,
                        1f - drop.y() * 2f,
                        Mth.clamp(drop.size() * 0.6f, 0.02f, 0.3f),
                        drop.amount(),
                        drop.color(),
                        drop.dried());
            });
        } else if (player.hurtTime > lastHurt && !submerged && RANDOM.nextFloat() < 0.7f) {
            // Only paint when a living entity is close enough to be what hit us.
            double hitRange = 3.5;
            List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(hitRange),
                    e -> e != player && e.isAlive() && !(e instanceof ArmorStand));
            if (!nearby.isEmpty()) {
                randomSplat(1f);
            }
        }
        // Runs after both hurt checks above, so each hit is seen on one tick only.
        lastHurt = player.hurtTime;

        float dryRate = 0.0004f + rainAmount * catchScale * 0.004f;
        for (float[] splat : SPLATS) {
            if (splat[AMOUNT] <= 0f) continue;
            splat[AMOUNT] = Math.max(0f, splat[AMOUNT] - dryRate);
            splat[AGE] += 1f;
        }

        // Smear fades only between wipes, so the value set in wipe() lasts through the sweep.
        if (wipeTick < 0) smear = Math.max(0f, smear - 0.004f - rainAmount * 0.003f);

        ItemStack mask = Respirator.maskFor(player);
        boolean masked = !mask.isEmpty();
        float filter = masked
                ? Math.max(0, Respirator.filterLeft(mask)) / (float) Math.max(1, Respirator.capacity(mask))
                : 1f;
        float vitality = Mth.clamp(player.getHealth() / Math.max(1f, player.getMaxHealth()), 0f, 1f);
        boolean workingHard = player.isSprinting() || player.isSwimming()
                || (player.onClimbable() && player.getDeltaMovement().y > 0.05);
        exertion = Mth.clamp(exertion + (workingHard ? 0.006f : -0.0025f), 0f, 1f);
        float injuredPace = 1f - smoothstep(0.15f, 0.6f, vitality);
        // Ticks per breath. At rest it is 64 (3.2 s). Full exertion while badly hurt gives 12,
        // which is raised to the 22 floor.
        float breathEvery = 64f - 30f * exertion - 22f * injuredPace;
        if (filter < 0.2f) breathEvery = Math.min(breathEvery, 40f);
        if (player.isSprinting()) breathEvery = Math.min(breathEvery, 30f);
        breathEvery = Math.max(breathEvery, 22f);

        gasp = Math.max(0f, gasp - 0.02f);
        breathBefore = breath;

        // Breath freezes under water. Surfacing, or a hit while masked, restarts it at 0.55, where
        // exhale() begins, with a full gasp.
        if (submerged) {
            holding = true;
        } else if (holding || (wasHurt && masked)) {
            holding = false;
            gasp = 1f;
            breath = breathBefore = 0.55f;
        } else {
            breath += 1f / breathEvery;
        }
        // breathBefore shifts with breath, so the interpolation in upload never runs backward
        // across the wrap.
        if (breath >= 1f) {
            breath -= 1f;
            breathBefore -= 1f;
        }
        float coldTarget = coldness(player, level, eye, snowAmount);
        cold += (coldTarget - cold) * 0.02f;
        float chestFullness = 0.5f + 0.6f * cold;
        // chestFullness spans 0.5..1.1 with cold; the result is capped at 1.6 and is 0 without a
        // mask or under water.
        exhaleScale = masked && !submerged
                ? Math.min(1.6f, chestFullness * (1f + 0.35f * exertion + 0.3f * injuredPace + 0.5f * gasp))
                : 0f;

        float fogTarget;
        // 1 with an empty filter, easing to 0 at 20% filter or more.
        float spent = 1f - smoothstep(0f, 0.2f, filter);
        fogTarget = masked ? spent * 0.45f : 0f;
        // Rises at 0.006 plus up to 0.03 as the filter runs out, and clears at a flat 0.01.
        fog += (fogTarget - fog) * (fogTarget > fog ? 0.006f + 0.03f * spent : 0.01f);

        // Counts down during a wipe too. finishWipe sets it after this, so the full 300 ticks
        // start when the wipe ends.
        if (cooldown > 0) cooldown--;
        if (wipeTick >= 0) {
            // While a wipe is in flight the auto-wipe check is skipped.
            if (++wipeTick >= WIPE_LENGTH) finishWipe();
            return;
        }

        // The auto-wipe needs dirt above 0.5. Rain alone at 0.6 reads 0.54 and triggers it.
        if (!FPConfig.VISOR_AUTO_WIPE.get() || cooldown != 0 || submerged
                || player.isUsingItem() || dirt() <= WIPE_AT) return;

        wipe();
    }

    public static boolean wearingGlass() {
        return active;
    }

    /** Start a wipe: the current layer becomes the previous one and a mostly
     *  clean layer is swept in over it. */
    public static void wipe() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Refuses while a wipe or the hand clip is already running.
        if (player == null || !active || wipeTick >= 0 || PhantomHand.isActive()) return;
        previous = current;
        current = new Layer(RANDOM.nextFloat() * 100f);
        // 35% of the frost stays, and 40% of it is left behind as water.
        current.frost = previous.frost * 0.35f;
        current.rain = Math.min(1f, previous.frost * 0.4f);
        current.dust = previous.dust * 0.15f;
        sootResidueBefore = sootResidue;
        // The residue keeps 60% of the larger of the old residue and the soot, capped at 0.9. The
        // value from before is kept for the sweep.
        sootResidue = Math.min(0.9f, Math.max(sootResidue * 0.6f, previous.soot * 0.6f));
        smear = Math.max(smear, Math.min(0.8f,
                0.15f + previous.rain * 0.5f + previous.snow * 0.4f
                        + previous.sheet * 0.3f + previous.frost * 0.3f));
        wipeTick = 0;
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BRUSH_GENERIC, 1.3f, 0.35f));
        // Play the third-person clip locally as well as telling the server.
        playWipe(player.getId());
        if (hand() instanceof PackEngineItem item) {
            PhantomHand.start(new ItemStack(item), WIPE_CLIP, WIPE_LENGTH, true);
        }
        FPNetwork.sendToServer(new FPNetwork.WipeVisor());
    }

    /** Play the wipe clip from the bundled hand on the given entity. */
    public static void playWipe(int entityId) {
        if (hand() instanceof PackEngineItem item) {
            ThirdPersonAnimations.play(entityId, item, WIPE_CLIP);
        }
    }

    private static Item hand() {
        return BuiltInRegistries.ITEM.get(HAND);
    }

    private static void finishWipe() {
        previous = null;
        wipeTick = -1;
        cooldown = WIPE_COOLDOWN;
        smearSplats();
    }

    /** Force a reactive exhale. */
    public static void gasp() {
        gasp = 1f;
        breath = breathBefore = 0.55f;
    }

    /** Soak the glass with water. */
    public static void soak(float rain) {
        // running jumps to 1 at once rather than easing up.
        current.rain = rain;
        running = 1f;
    }

    public static void reset() {
        clear();
        active = false;
    }

    private static void clear() {
        current = new Layer(RANDOM.nextFloat() * 100f);
        previous = null;
        wipeTick = -1;
        cooldown = 0;
        running = 0f;
        smear = 0f;
        clearSplats();
        fog = 0f;
        sootResidueBefore = sootResidue = 0f;
    }

    /** How dirty the glass looks, for the auto-wipe. */
    private static float dirt() {
        float blood = 0f;
        if (on(FPConfig.GlassPart.BLOOD)) {
            for (float[] splat : SPLATS) {
                // Smeared blood counts at 0.3 of its amount, fresh at 0.8.
                blood = Math.max(blood, splat[AMOUNT] * (splat[SMEARED] > 0f ? 0.3f : 0.8f));
            }
        }
        float rain = Math.max(
                shown(FPConfig.GlassPart.RAIN, current.rain) * 0.9f,
                shown(FPConfig.GlassPart.SNOW, current.snow) * 0.5f);
        float sheet = shown(FPConfig.GlassPart.WATER, current.sheet);
        float grime = Math.max(shown(FPConfig.GlassPart.DUST, current.dust) * 0.6f,
               Math.max(shown(FPConfig.GlassPart.SOOT, current.soot) * 0.7f,
                        shown(FPConfig.GlassPart.FROST, current.frost) * 0.8f));
        return Math.max(Math.max(rain, Math.max(blood, sheet * 0.8f)), grime);
    }

    /** Set the grime on the glass directly. */
    public static void grime(float dust, float soot, float frost, float sootHeld) {
        current.dust = dust;
        current.soot = soot;
        current.frost = frost;
        // The residue is set along with the soot, with no wipe in between.
        sootResidueBefore = sootHeld;
        sootResidue = sootHeld;
    }

    /** 0 reads as warm, 1 as icing over. Falling snow counts as at least 0.8,
     *  being frozen as 1, and a nearby fire cuts it down. */
    private static float coldness(LocalPlayer player, Level level, BlockPos eye, float snowAmount) {
        float temperature = level.getBiome(eye).value().getBaseTemperature();
        // A base temperature of 0.35 or above reads 0, and -0.15 or below reads 1.
        float cold = Mth.clamp((0.35f - temperature) / 0.5f, 0f, 1f);
        if (snowAmount > 0f) cold = Math.max(cold, 0.8f);
        if (player.getTicksFrozen() > 0) cold = 1f;
        // A fire within reach leaves 20% of the cold.
        return nearFire ? cold * 0.2f : cold;
    }

    /** Accumulate dust and soot by surroundings, and frost by temperature. */
    private static void grime(LocalPlayer player, Level level, BlockPos eye, float rain, float snowAmount) {
        // The scan covers 7×5×7 = 245 blocks, so it runs every 10th tick and is cached in
        // nearFire.
        if ((ticks % 10) == 0) nearFire = fireNear(level, player.blockPosition());

        // Under a roof dust still builds, just at half the rate.
        boolean sky = level.canSeeSky(eye);
        float wind = sky ? 1f : 0.5f;
        boolean sandBiome = level.getBiome(eye).is(Tags.Biomes.IS_SANDY);
        boolean onSand = player.onGround() && level.getBlockState(player.getOnPos()).is(BlockTags.SAND);
        float walking = player.isSprinting() ? 2.5f
                : player.getDeltaMovement().horizontalDistanceSqr() > 0.001 ? 1f : 0.4f;
        float dustRate = ((sandBiome ? 0.0004f * wind : 0f) + (onSand ? 0.0005f : 0f)) * walking;
        // No dust builds up while rain hits the glass; the rain washes it off.
        if (rain > 0f) dustRate = 0f;
        // Rain washes dust at 0.004 per unit per tick, and dust is capped at 0.75.
        current.dust = Mth.clamp(current.dust + dustRate - rain * 0.004f, 0f, 0.75f);

        sootResidue = Math.max(0f, sootResidue - rain * 0.0002f);

        float sootRate = (player.isOnFire() ? 0.006f : 0f) + (nearFire ? 0.0012f : 0f);
        current.soot = Math.min(0.9f, current.soot + sootRate);

        float cold = coldness(player, level, eye, snowAmount);
        if (cold > 0.35f && !player.isOnFire()) {
            // At full cold this is 0.0006 per tick by day and 0.00096 by night, plus 0.004 while
            // freezing.
            float frostRate = 0.0006f * (cold - 0.35f) / 0.65f
                    * (level.isDay() ? 1f : 1.6f) // frost builds faster at night
                    + (player.getTicksFrozen() > 0 ? 0.004f : 0f);
            current.frost = Math.min(1f, current.frost + frostRate);
        } else if (current.frost > 0f && (cold < 0.2f || player.isOnFire())) {
            // Melted frost turns into water on the glass.
            float melt = Math.min(current.frost, player.isOnFire() || nearFire ? 0.012f : 0.0025f);
            current.frost -= melt;
            current.rain = Math.min(1f, current.rain + melt * 0.9f);
        }
    }

    /** Fire, lava, or a lit campfire nearby. */
    private static boolean fireNear(Level level, BlockPos at) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockState state = level.getBlockState(cursor.setWithOffset(at, dx, dy, dz));
                    if (state.is(BlockTags.FIRE) || state.is(Blocks.LAVA) || CampfireBlock.isLitCampfire(state)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onSound(PlaySoundEvent event) {
        if (!active) return;
        SoundInstance sound = event.getSound();
        if (sound == null) return;
        String id = event.getName();
        if (id != null && (id.contains("explode") || id.contains("explosion"))) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null || player.isEyeInFluid(FluidTags.WATER)) return;
            double dist = Math.sqrt(player.distanceToSqr(sound.getX(), sound.getY(), sound.getZ()));
            if (dist > 8.0) return;
            // 1 at the source, 0 at 8 blocks. At 4 blocks the soot rises by 0.075.
            float proximity = 1f - (float) dist / 8f;
            current.soot = Math.min(0.9f, current.soot + proximity * 0.15f);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!active || player != Minecraft.getInstance().player) return;
        if (player.isEyeInFluid(FluidTags.WATER)) return;
        // With Cruor loaded, blood comes from its drops instead.
        if (CruorCompat.available()) return;
        if (event.getTarget() instanceof LivingEntity target
                && !(target instanceof ArmorStand)
                && target.distanceToSqr(player) < 6.25 // within 2.5 blocks
                && RANDOM.nextFloat() < 0.35f) {
            randomSplat(0.8f);
        }
    }

    /** A blood drop at a random spot on the glass, in glass space. */
    private static void randomSplat(float amount) {
        // x spans ±1.25, y spans -0.5..0.7, and the radius spans 0.07..0.18.
        addSplat((RANDOM.nextFloat() * 2f - 1f) * 1.25f,
                RANDOM.nextFloat() * 1.2f - 0.5f,
                0.07f + RANDOM.nextFloat() * 0.11f,
                amount, RED, RED_DRIED);
    }

    private static void addSplat(float x, float y, float radius, float amount, int fresh, int dried) {
        if (amount <= 0f) return;
        // Merge into a nearby fresh splat before taking a slot, so drops
        // landing close together grow one splat instead of filling the list.
        for (int slot = 0; slot < SPLATS.length; slot++) {
            float[] s = SPLATS[slot];
            // Only live, unsmeared splats take merges; smeared ones keep their shape.
            if (s[AMOUNT] <= 0f || s[SMEARED] > 0f) continue;
            float dx = s[X] - x, dy = s[Y] - y;
            // Merge when the centres are closer than half the summed radii. Radii 0.1 and 0.2
            // merge within 0.15.
            if (dx * dx + dy * dy > (s[RADIUS] + radius) * 0.5f * (s[RADIUS] + radius) * 0.5f) continue;
            // Weight the move toward the newcomer by its share. 0.5 landing on 0.5 moves the
            // centre halfway.
            float share = amount / (amount + s[AMOUNT]);
            s[X] += (x - s[X]) * share;
            s[Y] += (y - s[Y]) * share;
            // Each merge grows the radius 8%, capped at 0.3.
            s[RADIUS] = Math.min(0.3f, Math.max(s[RADIUS], radius) * 1.08f);
            // Larger amount plus 30% of the smaller, capped at 1. 0.6 and 0.4 give 0.72.
            s[AMOUNT] = Math.min(1f, Math.max(s[AMOUNT], amount) + Math.min(s[AMOUNT], amount) * 0.3f);
            s[AGE] = 0f;
            SPLAT_COLORS[slot][0] = fresh;
            SPLAT_COLORS[slot][1] = dried;
            return;
        }
        // Take the least visible slot: empty ones first, then the faintest,
        // with smeared splats counting as fainter.
        int slot = 0;
        float worst = Float.MAX_VALUE;
        for (int i = 0; i < SPLATS.length; i++) {
            float[] s = SPLATS[i];
            // Empty slots score -1, so they beat any live splat. Smeared ones count at 40%, so a
            // smeared 0.5 (0.2) is replaced before a fresh 0.3.
            float visible = s[AMOUNT] <= 0f ? -1f : s[AMOUNT] * (s[SMEARED] > 0f ? 0.4f : 1f);
            if (visible < worst) {
                worst = visible;
                slot = i;
            }
        }
        SPLATS[slot][X] = x;
        SPLATS[slot][Y] = y;
        SPLATS[slot][RADIUS] = radius;
        SPLATS[slot][AMOUNT] = Math.min(1f, amount);
        SPLATS[slot][SMEARED] = 0f;
        SPLATS[slot][AGE] = 0f;
        SPLAT_COLORS[slot][0] = fresh;
        SPLAT_COLORS[slot][1] = dried;
    }

    /** A wipe smears and thins every drop rather than clearing it; faint ones go. */
    private static void smearSplats() {
        for (float[] s : SPLATS) {
            if (s[AMOUNT] <= 0f) continue;
            // A second wipe thins harder. A fresh 0.5 becomes 0.35, then 0.1225 after the next
            // wipe, then is dropped. A fresh 0.1 goes straight to 0.07 and is dropped.
            s[AMOUNT] *= s[SMEARED] > 0f ? 0.35f : 0.7f;
            s[SMEARED] = 1f;
            if (s[AMOUNT] < 0.08f) s[AMOUNT] = 0f;
        }
    }

    private static void clearSplats() {
        for (float[] s : SPLATS) s[AMOUNT] = 0f;
    }

    private static float aspect(Minecraft minecraft) {
        return (float) minecraft.getWindow().getWidth() / Math.max(1, minecraft.getWindow().getHeight());
    }

    /** One channel of a drawn colour, as 0..1 for the shader. */
    private static float channel(int fresh, int dried, int bits, float mix) {
        // bits selects the channel of a 0xRRGGBB value: 16 red, 8 green, 0 blue.
        float a = ((fresh >> bits) & 0xFF) / 255f;
        float b = ((dried >> bits) & 0xFF) / 255f;
        return a + (b - a) * mix;
    }

    public static void optics(com.mojang.blaze3d.shaders.Uniform optics, float wear, float partialTick) {
        LocalPlayer player = Minecraft.getInstance().player;
        float pitch = player == null ? 0f : player.getViewXRot(partialTick);
        // Tilts against the turn, capped at ±0.25.
        float tilt = Mth.clamp(-yawSpeed * 0.006f, -0.25f, 0.25f);
        optics.set(shown(FPConfig.GlassPart.REFLECTIONS, 0.45f),
                shown(FPConfig.GlassPart.SMUDGES, 0.3f + 0.4f * wear),
                tilt,
                pitch / 90f * 0.18f);
    }

    /** Whether this part of the glass is enabled in the config. */
    private static boolean on(FPConfig.GlassPart part) {
        return part.on();
    }

    /** The amount when the part is enabled, otherwise 0. */
    private static float shown(FPConfig.GlassPart part, float amount) {
        return on(part) ? amount : 0f;
    }

    private static Layer[] layers() {
        // During a wipe both layers are returned, so water and grime changes reach the part still
        // showing.
        return previous == null ? new Layer[]{current} : new Layer[]{current, previous};
    }

    private static boolean wearsGlass(Player player) {
        for (ItemStack stack : GearMenus.worn(player)) {
            ArmorDefinition armor = Gear.of(stack);
            if (armor == null) continue;
            ArmorDefinition.Overlay overlay = armor.overlay();
            // && binds tighter than ||. A stack is skipped without an overlay or glass, when it
            // hides while open and is open, or when its lens is broken.
            if (overlay == null || !overlay.glass() || overlay.hideWhenOpen()
                    && Visor.isOpen(stack) || LensGlass.broken(stack)) continue;
            return true;
        }
        return false;
    }

    /** Upload the wet-glass, wipe, breath and blood uniforms; all zero when
     *  weather is off or no glass is worn. */
    public static void upload(com.mojang.blaze3d.shaders.Uniform wetOld, com.mojang.blaze3d.shaders.Uniform wetNew,
            com.mojang.blaze3d.shaders.Uniform wipe, com.mojang.blaze3d.shaders.Uniform breathUniform,
            com.mojang.blaze3d.shaders.Uniform[] splats, com.mojang.blaze3d.shaders.Uniform[] tints,
            boolean weather, float partialTick) {
        if (!weather || !active) {
            wetOld.set(0f, 0f, 0f, 0f);
            wetNew.set(0f, 0f, 0f, 0f);
            wipe.set(0f, 0f, 0f, 0f);
            breathUniform.set(0f, 0f, 0f, 0f);
            for (com.mojang.blaze3d.shaders.Uniform splat : splats) splat.set(0f, 0f, 0f, 0f);
            for (com.mojang.blaze3d.shaders.Uniform tint : tints) tint.set(0f, 0f, 0f, 0f);
            return;
        }
        // With no wipe in flight this is current, so the old and new uniforms match and the sweep
        // shows no edge.
        Layer ahead = previous != null ? previous : current;
        // Each part of the glass can be switched off in the config.
        boolean rain = on(FPConfig.GlassPart.RAIN), snow = on(FPConfig.GlassPart.SNOW),
                sheet = on(FPConfig.GlassPart.WATER);
        wetOld.set(rain ? ahead.rain : 0f, snow ? ahead.snow : 0f, sheet ? ahead.sheet : 0f, ahead.seed);
        wetNew.set(rain ? current.rain : 0f, snow ? current.snow : 0f, sheet ? current.sheet : 0f, current.seed);

        // The sweep goes from 0 at tick 4 to 1 at tick 18, interpolated between ticks.
        float sweep = wipeTick >= 0 ? smoothstep(WIPE_START, WIPE_END, wipeTick + partialTick) : 0f;
        wipe.set(sweep, rain ? smear : 0f, wipeTick >= 0 ? 1f : 0f, rain ? running : 0f);

        float phase = breathBefore + (breath - breathBefore) * partialTick;
        phase -= Mth.floor(phase);
        float seconds = (ticks + partialTick) / 20f;
        if (on(FPConfig.GlassPart.BREATH)) {
            breathUniform.set(exhale(phase) * exhaleScale, fog, cold, seconds);
        } else {
            // Cold and time are still passed on with breath switched off.
            breathUniform.set(0f, 0f, cold, seconds);
        }
        boolean blood = on(FPConfig.GlassPart.BLOOD);
        for (int i = 0; i < splats.length; i++) {
            if (!blood) {
                splats[i].set(0f, 0f, 0f, 0f);
                tints[i].set(0f, 0f, 0f, 0f);
                continue;
            }
            float[] s = SPLATS[i];
            // The sign of w marks the splat as smeared for the shader, so AMOUNT itself must stay
            // non-negative.
            splats[i].set(s[X], s[Y], s[RADIUS], s[SMEARED] > 0f ? -s[AMOUNT] : s[AMOUNT]);
            // Dry fraction over DRY_TICKS (1200). At 600 ticks the tint sits halfway between the
            // two colours, with alpha 0.5.
            float dry = Math.min(1f, s[AGE] / DRY_TICKS);
            int fresh = SPLAT_COLORS[i][0];
            int dried = SPLAT_COLORS[i][1];
            tints[i].set(
                    channel(fresh, dried, 16, dry),
                    channel(fresh, dried, 8, dry),
                    channel(fresh, dried, 0, dry),
                    1f - dry);
        }
    }

    /** Upload dust, soot, frost and soot residue; all zero when weather is
     *  off or no glass is worn. */
    public static void uploadGrime(com.mojang.blaze3d.shaders.Uniform grimeOld,
            com.mojang.blaze3d.shaders.Uniform grimeNew, com.mojang.blaze3d.shaders.Uniform residue,
            boolean weather, float partialTick) {
        if (!weather || !active) {
            grimeOld.set(0f, 0f, 0f, 0f);
            grimeNew.set(0f, 0f, 0f, 0f);
            residue.set(0f, 0f, 0f, 0f);
            return;
        }
        Layer ahead = previous != null ? previous : current;
        // x is unused.
        boolean dust = on(FPConfig.GlassPart.DUST), soot = on(FPConfig.GlassPart.SOOT),
                frost = on(FPConfig.GlassPart.FROST);
        grimeOld.set(0f, dust ? ahead.dust : 0f, soot ? ahead.soot : 0f, frost ? ahead.frost : 0f);
        grimeNew.set(0f, dust ? current.dust : 0f, soot ? current.soot : 0f, frost ? current.frost : 0f);

        // While a wipe is in flight, z holds the residue from before it.
        boolean wiping = wipeTick >= 0;
        residue.set(soot ? sootResidue : 0f, 0f, soot ? (wiping ? sootResidueBefore : sootResidue) : 0f, 0f);
    }

    /** Exhale strength over one breath cycle: nothing until 0.55, a quick
     *  rise, then a slow fade. */
    private static float exhale(float phase) {
        if (phase < 0.55f) return 0f;
        // Peaks at 1 at phase 0.65, then fades to 0 at 1.0.
        if (phase < 0.65f) return smoothstep(0f, 1f, (phase - 0.55f) / 0.1f);
        return 1f - smoothstep(0f, 1f, (phase - 0.65f) / 0.35f);
    }

    private static float smoothstep(float from, float to, float x) {
        // from and to must differ, or this divides by zero.
        float t = Mth.clamp((x - from) / (to - from), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
