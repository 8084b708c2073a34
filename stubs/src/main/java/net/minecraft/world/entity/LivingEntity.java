// Stand-in for Minecraft's LivingEntity (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * An entity with health, equipment, attributes, effects and item use. Damage goes through
 * NeoForge's LivingIncomingDamageEvent, then blocking, hurt cooldown, armor and absorption.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    // Keyed by the effect itself: holders for one effect may be different objects.
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    // Per slot: the stack whose item attribute modifiers are applied, and how to take them off.
    private final Map<EquipmentSlot, ItemStack> appliedGear = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, List<Runnable>> gearModifiers = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int deathTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    protected float lastHurt;
    protected boolean dead;
    private float health;
    private float absorption;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    // ---- ticking

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        detectEquipmentUpdates();
        aiStep();
    }

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
        tickEffects();
    }

    /** Per-tick movement-side work; here the arm swing. */
    public void aiStep() {
        if (swinging) {
            // The swing here always lasts a fixed 6 ticks. In the game, Haste and Mining Fatigue
            // change how long it lasts.
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6F;
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ---- attributes

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    /** Keeps the item attribute modifiers of what is worn and held applied, following slot changes. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            if (now.isEmpty()) now = ItemStack.EMPTY;
            if (appliedGear.get(slot) == now) continue;
            appliedGear.put(slot, now);
            List<Runnable> undo = gearModifiers.computeIfAbsent(slot, s -> new ArrayList<>());
            undo.forEach(Runnable::run);
            undo.clear();
            if (now.isEmpty()) continue;
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                instance.addOrUpdateTransientModifier(modifier);
                undo.add(() -> instance.removeModifier(modifier.id()));
            });
        }
    }

    // ---- health and damage

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getAbsorptionAmount() { return absorption; }
    /**
     * This stub clamps absorption only at 0. The game also caps it at the entity's MAX_ABSORPTION
     * attribute value.
     */
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0, amount); }
    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0; }

    public void heal(float amount) {
        // Healing here changes health directly and posts no event. With NeoForge, the game posts
        // LivingHealEvent first, and that event can change or cancel the heal.
        if (health > 0) setHealth(health + amount);
    }

    /**
     * Server side: posts LivingIncomingDamageEvent (cancel = no damage, its amount is what is
     * dealt), then blocking, a 10-tick hurt cooldown, armor, absorption and knockback.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        boolean blocked = amount > 0 && isDamageSourceBlocked(source);
        if (blocked) amount = 0;
        boolean fresh = invulnerableTime <= 10;
        if (fresh) {
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        } else {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
        }
        lastHurt = amount;
        if (fresh && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
            double dx = 0, dz = 0;
            Vec3 from = source.getSourcePosition();
            if (source.getDirectEntity() instanceof Projectile projectile) {
                dx = -projectile.getDeltaMovement().x;
                dz = -projectile.getDeltaMovement().z;
            } else if (from != null) {
                dx = from.x - getX();
                dz = from.z - getZ();
            }
            knockback(0.4, dx, dz);
        }
        if (isDeadOrDying()) die(source);
        return !blocked || amount > 0;
    }

    /** Armor (unless the type bypasses it), then absorption, then health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(source, amount);
            float armor = getArmorValue();
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float kept = Math.max(armor * 0.2F, Math.min(20, armor - amount / (2 + toughness / 4)));
            amount *= 1 - kept / 25;
        }
        // In this stub, nothing else reduces damage between armor and absorption. The game also
        // applies the Resistance effect and protection enchantments at this step.
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        if (amount != 0) setHealth(health - amount);
    }

    /** Wears worn armor; only players' armor wears. */
    protected void hurtArmor(DamageSource source, float amount) {}

    /**
     * Here dying only marks the entity dead and sets the DYING pose. The game also posts
     * NeoForge's LivingDeathEvent, drops loot and experience, and sends the death message.
     */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        setPose(Pose.DYING);
    }

    /** Posts LivingKnockBackEvent; its strength (less knockback resistance) pushes away from (x, z). */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y,
                motion.z / 2 - push.z);
    }

    /** Using an item with the BLOCK animation for 5+ ticks. */
    public boolean isBlocking() {
        return isUsingItem() && useItem.getUseAnimation() == UseAnim.BLOCK && getTicksUsingItem() >= 5;
    }

    /** A block stops damage coming from in front that doesn't bypass shields. */
    public boolean isDamageSourceBlocked(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        if (from == null || source.is(DamageTypeTags.BYPASSES_SHIELD) || !isBlocking()) return false;
        Vec3 to = new Vec3(from.x - getX(), 0, from.z - getZ()).normalize();
        return to.dot(Vec3.directionFromRotation(0, getYHeadRot())) > 0;
    }

    // ---- effects

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /**
     * Posts MobEffectEvent.Applicable: APPLY or DO_NOT_APPLY decide, DEFAULT asks canBeAffected.
     * A re-applied effect merges into the one present.
     */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        boolean apply = switch (event.getResult()) {
            case APPLY -> true;
            case DO_NOT_APPLY -> false;
            default -> canBeAffected(instance);
        };
        if (!apply) return false;
        MobEffectInstance present = activeEffects.get(instance.getEffect().value());
        if (present == null) {
            activeEffects.put(instance.getEffect().value(), instance);
            return true;
        }
        return present.update(instance);
    }

    public boolean canBeAffected(MobEffectInstance instance) { return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }

    /** Server side: ticks every effect once; ones that ran out go. */
    protected void tickEffects() {
        if (level().isClientSide) return;
        // A snapshot, because an effect's tick may remove effects (a cure).
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            MobEffect effect = instance.getEffect().value();
            if (activeEffects.get(effect) == instance && !instance.tick(this)) activeEffects.remove(effect, instance);
        }
    }

    // ---- equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    /** Keeps the very stack given; edits to it show up in the slot. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        detectEquipmentUpdates();
    }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** The slot the item says it is worn in (armor), else the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        EquipmentSlot slot = stack.isEmpty() ? null : stack.getEquipmentSlot();
        return slot != null ? slot : EquipmentSlot.MAINHAND;
    }

    /**
     * This stub always returns RIGHT. In the game this method is abstract in LivingEntity, and
     * each subclass decides the main arm.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    // ---- item use

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedItemHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Each tick of use counts down; finishUsingItem when the duration runs out (server). */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack held = getItemInHand(usedItemHand);
        if (!ItemStack.isSameItem(held, useItem)) {
            stopUsingItem();
            return;
        }
        useItem = held;
        if (--useItemRemaining == 0 && !level().isClientSide) completeUsingItem();
    }

    protected void completeUsingItem() {
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(usedItemHand, result);
        stopUsingItem();
    }

    // ---- pose, rotation, animation

    public void swing(InteractionHand hand) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0) delta++;
        return oAttackAnim + delta * partialTick;
    }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    /** Body and head face the new yaw too. */
    @Override
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        super.moveTo(x, y, z, yRot, xRot);
        yBodyRot = yBodyRotO = yHeadRot = yHeadRotO = yRot;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) { return super.getDimensions(pose).scale(getScale()); }

    public boolean isSleeping() { return hasPose(Pose.SLEEPING); }

    /** Standing in a ladder, vine or other climbable block. */
    public boolean onClimbable() {
        // This stub checks only the CLIMBABLE tag. The game also counts an open trapdoor over a
        // ladder, and NeoForge lets blocks declare themselves ladders.
        return !isSpectator() && level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }
}
