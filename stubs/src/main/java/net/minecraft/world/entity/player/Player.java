// Stand-in for Minecraft's Player (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A player: the equipment lives in the {@link Inventory}, plus menus, abilities, cooldowns and
 * attacks. The server and client players (ServerPlayer, LocalPlayer) extend it and say which game
 * mode they are in.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;
    private final GameProfile gameProfile;
    /** What displayClientMessage was asked to show, oldest first. */
    public final List<Component> shownMessages = new ArrayList<>();
    /** Which skin layers show, one bit per {@link PlayerModelPart}; all by default. */
    public int modelCustomisation = 0x7F;
    public float oBob;
    public float bob;
    protected int attackStrengthTicker;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        gameProfile = profile;
        setUUID(profile.getId());
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        containerMenu = inventoryMenu;
        cooldowns = createItemCooldowns();
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    // ---- ticking

    /** Posts PlayerTickEvent.Pre, does the living tick, menu check, cooldowns and inventory, then posts Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        cooldowns.tick();
        inventory.tick();
        attackStrengthTicker++;
        updatePlayerPose();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        oBob = bob;
        boolean walking = onGround() && !isDeadOrDying() && !isSwimming();
        bob += ((walking ? (float) Math.min(0.1, getDeltaMovement().horizontalDistance()) : 0) - bob) * 0.4F;
    }

    /** Crouches while shift is held (not when flying, spectating or riding). */
    protected void updatePlayerPose() {
        if (isDeadOrDying() || isSleeping()) return;
        boolean crouch = isShiftKeyDown() && !abilities.flying && !isSpectator() && !isPassenger();
        setPose(isSwimming() ? Pose.SWIMMING : crouch ? Pose.CROUCHING : Pose.STANDING);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions size = switch (pose) {
            case CROUCHING -> new EntityDimensions(0.6F, 1.5F, 1.27F);
            case SWIMMING -> new EntityDimensions(0.6F, 0.6F, 0.4F);
            case SLEEPING, DYING -> new EntityDimensions(0.2F, 0.2F, 0.2F);
            default -> getType().getDimensions();
        };
        return size.scale(getScale());
    }

    // ---- equipment: the selected hotbar slot, the offhand and the armor slots of the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {
                return;
            }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
        detectEquipmentUpdates();
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public HumanoidArm getMainArm() { return mainArm; }

    // ---- damage and attack

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Each worn armor piece loses a quarter of the damage (at least 1) in durability. */
    @Override
    protected void hurtArmor(DamageSource source, float amount) {
        if (amount <= 0) return;
        int wear = Math.max(1, (int) (amount / 4));
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS,
                EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack stack = getItemBySlot(slot);
            if (stack.getItem() instanceof ArmorItem) stack.hurtAndBreak(wear, this, slot);
        }
    }

    /**
     * Posts AttackEntityEvent (cancel stops it), then hurts the target with the ATTACK_DAMAGE
     * attribute (the held item's modifiers included) scaled by the attack cooldown. A sprinting
     * full-strength hit knocks back; the weapon takes its hit wear.
     */
    public void attack(Entity target) {
        if (target == this || NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        detectEquipmentUpdates();
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetAttackStrengthTicker();
        boolean knock = isSprinting() && strength > 0.9F;
        ItemStack weapon = getMainHandItem();
        if (damage <= 0 || !target.hurt(damageSources().playerAttack(this), damage)) return;
        if (!(target instanceof LivingEntity living)) return;
        if (knock) {
            double yaw = Math.toRadians(getYRot());
            living.knockback(0.5, Math.sin(yaw), -Math.cos(yaw));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6));
            setSprinting(false);
        }
        if (!weapon.isEmpty() && weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
    }

    /** Ticks for a full-strength attack: 20 / ATTACK_SPEED. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (20 / getAttributeValue(Attributes.ATTACK_SPEED));
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0, Math.min(1, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    // ---- inventory, menus, messages

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public GameProfile getGameProfile() { return gameProfile; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    /**
     * Throws a stack out from the eyes (randomly, or where the player looks) as an ItemEntity;
     * on the server it is added to the level here.
     */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        if (level().isClientSide) swing(InteractionHand.MAIN_HAND);
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (throwRandomly) {
            double speed = random.nextFloat() * 0.5, angle = random.nextFloat() * Math.PI * 2;
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            Vec3 look = getLookAngle().scale(0.3);
            item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        }
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    /** Only server players open menus; ServerPlayer overrides both forms. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** NeoForge's form, with extra data written for the client's menu. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    /** Closes the open menu (its removed() gives back the cursor), back to the inventory menu. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Shows a chat or action-bar message to this player; recorded in {@link #shownMessages}. */
    public void displayClientMessage(Component message, boolean actionBar) {
        shownMessages.add(message);
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return (modelCustomisation & part.getMask()) != 0;
    }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    /** For everyone nearby but this player, who plays it locally. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
}
