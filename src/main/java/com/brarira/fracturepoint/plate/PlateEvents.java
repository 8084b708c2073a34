package com.brarira.fracturepoint.plate;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.init.FPSounds;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.PlateMaterial;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gameplay glue for plates: incoming damage is reduced at {@link LivingIncomingDamageEvent},
 * plate weight slows the wearer, and doomed insert attempts are refused up front.
 *
 * <p>Plate insertion itself is a data-driven PackEngine use action (see {@link PlateActions}).
 */
@EventBusSubscriber(modid = "fracturepoint")
public final class PlateEvents {
    /** Movement-speed modifier id for the plates' combined weight. */
    private static final ResourceLocation SPEED_MODIFIER = FracturePoint.id("plates");

    private PlateEvents() {}

    /**
     * Picks the front or back plate by where the hit came from relative to the wearer's look
     * direction; hits without a source position go to the front plate only when the config allows.
     */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        LivingEntity wearer = event.getEntity();
        ItemStack chest = wearer.getItemBySlot(EquipmentSlot.CHEST);
        // Damage to a wearer without a carrier passes through untouched.
        if (!PlateCarrier.isCarrier(chest)) return;

        Vec3 from = event.getSource().getSourcePosition();
        // Damage with no source position is plated only when the config allows it, and then always
        // on the front plate.
        if (from == null && !FPConfig.PLATES_FROM_ALL_DAMAGE.get()) return;
        PlateCarrier.Side side = PlateCarrier.Side.FRONT;
        if (from != null) {
            // A source at the wearer's own position gives no direction. The dot product is then 0,
            // and the back plate takes the hit.
            Vec3 toSource = from.subtract(wearer.position()).normalize();
            // The hit came from ahead (positive dot with the look direction) -> front plate.
            if (wearer.getLookAngle().dot(toSource) <= 0.0) {
                side = PlateCarrier.Side.BACK;
            }
        }

        PlateData plate = PlateCarrier.get(chest, side);
        // An empty or broken position neither reduces the damage nor wears.
        if (plate == null || plate.isBroken()) return;

        // The plate wears by the full incoming damage, scaled by its material.
        float incoming = event.getAmount();
        float stopped = plate.reduction(incoming);
        // For example, 10 incoming damage with 0.6 stopped leaves 4.
        event.setAmount(incoming * (1f - stopped));
        PlateMaterial material = plate.materialDefinition();
        float wear = material == null ? 1f : material.wear();
        // Wear uses the incoming amount, not the stopped part: 10 damage at wear 1.5 costs 15
        // durability. An undefined material wears 1:1. The result is clamped at 0.
        PlateData worn = plate.withDurability(plate.durability() - incoming * wear);
        PlateCarrier.set(chest, side, worn);
        feedback(wearer, side, incoming, worn.isBroken());
    }

    /**
     * Makes a plate hit audible and visible: a hit sound for everyone nearby, and a directional
     * flash on a player wearer's own screen. Loudness and flash strength scale with the damage;
     * a hit that breaks the plate adds the break sound on top.
     */
    private static void feedback(LivingEntity wearer, PlateCarrier.Side side, float incoming, boolean broke) {
        // Volume runs from 0.7 to a cap of 1.2: 4 damage gives 0.9, and 10 or more gives 1.2.
        // Pitch varies between 0.9 and 1.1.
        float volume = 0.7f + Math.min(incoming / 20f, 0.5f);
        float pitch = 0.9f + wearer.getRandom().nextFloat() * 0.2f;
        wearer.level().playSound(null, wearer.getX(), wearer.getY() + wearer.getBbHeight() * 0.65, wearer.getZ(),
                FPSounds.PLATE_HIT.get(), wearer.getSoundSource(), volume, pitch);
        if (broke) {
            wearer.level().playSound(null, wearer.getX(), wearer.getY() + wearer.getBbHeight() * 0.65, wearer.getZ(),
                    FPSounds.ARMOR_BREAK.get(), wearer.getSoundSource(), 1f, 1f);
        }
        if (wearer instanceof ServerPlayer sp) {
            FPNetwork.sendPlateHit(
                    sp, side == PlateCarrier.Side.FRONT, Math.min(1f, 0.3f + incoming / 14f), broke);
        }
    }

    /** Keeps the worn plates' combined movement penalty in sync with the chest item. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        // The modifier is managed on the server only.
        if (player.level().isClientSide) return;
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;

        float total = 0f;
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Intact plates' speed modifiers are summed into one modifier; broken plates weigh
        // nothing, and spectators carry no weight.
        if (!player.isSpectator() && PlateCarrier.isCarrier(chest)) {
            for (PlateCarrier.Side side : PlateCarrier.Side.values()) {
                PlateData plate = PlateCarrier.get(chest, side);
                if (plate == null || plate.isBroken()) continue;
                PlateMaterial material = plate.materialDefinition();
                if (material != null) total += material.speedModifier();
            }
        }

        AttributeModifier current = speed.getModifier(SPEED_MODIFIER);
        // The 0.001 tolerance keeps float noise from removing and re-adding the modifier every
        // tick.
        if (Math.abs(total) < 0.001f) {
            if (current != null) {
                speed.removeModifier(SPEED_MODIFIER);
            }
        } else if (current == null || Math.abs(current.amount() - total) > 0.001f) {
            // The modifier is removed before it is re-added, because a modifier with the same id
            // can't be applied twice.
            if (current != null) {
                speed.removeModifier(SPEED_MODIFIER);
            }
            // ADD_MULTIPLIED_TOTAL scales final speed by (1 + total). A total of -0.1 leaves 90%
            // speed.
            speed.addTransientModifier(
                    new AttributeModifier(SPEED_MODIFIER, total, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Refuses to start an insert that would fail, naming the reason. Cancelling the use event
     * keeps the insert animation from playing for nothing.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        PlateActions.InsertPlate plate = PlateActions.plateOf(event.getItemStack());
        if (plate == null) return;
        Component failure = PlateActions.checkInsert(event.getEntity(), plate, event.getItemStack());
        if (failure == null) return;
        // Cancelled on both sides so neither starts the use, but the message is sent from the
        // server only, so it isn't shown twice.
        event.setCanceled(true);
        if (!event.getLevel().isClientSide) {
            event.getEntity().displayClientMessage(failure, true);
        }
    }
}
