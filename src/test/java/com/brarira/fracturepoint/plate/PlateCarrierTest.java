/*
 * Drives a test player through fitting ballistic plates into a worn vest by using a plate stack,
 * taking hits from in front and behind, and pulling plates out with the RemovePlate payload. At
 * each step it checks the vest's stored plate data, chat messages, sounds, sent payloads and the
 * movement speed modifier. Hits go through hit(), which listens at the lowest priority to read the
 * damage left after other listeners have run. Messages and payloads are read as the newest entries
 * the test connection recorded. Each test sets the player field, and leave() takes that player off
 * the server afterwards.
 */
package com.brarira.fracturepoint.plate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.fracturepoint.TestWorld;
import com.brarira.fracturepoint.init.FPSounds;
import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.network.FPNetwork;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Plate carrier: plates put in by using a plate item, hits cut and wear by side, the weight modifier, removal by payload. */
class PlateCarrierTest {
    /**
     * Id of the movement speed modifier that the vest's plates add; the tests read it back with
     * getModifier and expect it gone once no vest is worn.
     */
    private static final ResourceLocation PLATES = ResourceLocation.parse("fracturepoint:plates");
    private ServerPlayer player;

    @AfterEach
    void leave() {
        // Runs after every test so the player that test made does not stay on the server's player
        // list.
        TestWorld.server().getPlayerList().remove(player);
    }

    private static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
    }

    private void use(ItemStack held) {
        // The stack goes into the main hand first so the use call acts on the stack the player is
        // holding; tests keep the reference and read its count afterwards.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItem(player, player.level(), held, InteractionHand.MAIN_HAND);
    }

    private void assertMessage(String key) {
        // Only the newest recorded message is compared, as resolved text of
        // message.fracturepoint.<key>, so each call checks what the last action reported.
        var messages = player.connection.messages;
        assertEquals(Component.translatable("message.fracturepoint." + key).getString(),
                messages.get(messages.size() - 1).text().getString());
    }

    /** Hurts the player from a position, returning the damage left after every listener. */
    private float hit(double z, float amount) {
        // A one-element array lets the lambda write the amount out; it stays -1 if no damage event
        // reaches the listener.
        float[] dealt = {-1};
        Consumer<LivingIncomingDamageEvent> last = e -> dealt[0] = e.getAmount();
        // LOWEST priority makes this listener run after listeners of higher priority, so it sees
        // the final amount; the true flag lets it receive the event even when cancelled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingIncomingDamageEvent.class, last);
        try {
            // The attacker's z decides which plate is struck: in the test below, z = 2 wears the
            // front plate and z = -2 the back.
            ArmorStand attacker = new ArmorStand(player.level(), 0, 0, z);
            player.hurt(player.damageSources().mobAttack(attacker), amount);
        } finally {
            // Removed in finally so the listener never outlives this hit, even if hurt throws.
            NeoForge.EVENT_BUS.unregister(last);
        }
        return dealt[0];
    }

    private CustomPacketPayload lastSent() {
        return player.connection.sent.get(player.connection.sent.size() - 1);
    }

    @Test
    void platesGoInStopHitsSlowTheWearerAndComeOut() {
        player = TestWorld.player();
        ItemStack vest = stack("packengine:fptest_alpha_vest", 1);
        player.setItemSlot(EquipmentSlot.CHEST, vest);
        ItemStack plates = stack("packengine:fptest_plate", 3);
        // The large absorption pool keeps the player alive through the 60-point hit later on.
        player.setAbsorptionAmount(200);

        use(plates);
        CompoundTag front = StackData.tag(vest).getCompound("PlateData").getCompound("FrontPlate");
        assertEquals("fptest:level_iii", front.getString("Tier"));
        assertEquals("fptest:steel", front.getString("Material"));
        assertEquals(60f, front.getFloat("CurrentDurability"));
        assertEquals(60f, front.getFloat("MaxDurability"));
        assertEquals("packengine:fptest_plate", front.getString("Item"));
        assertMessage("plate.front_installed");
        use(plates);
        assertTrue(StackData.tag(vest).getCompound("PlateData").contains("BackPlate"));
        assertMessage("plate.back_installed");
        use(plates);
        // Three plates and two slots: the first two uses consume one each and the third is
        // refused, leaving 1.
        assertEquals(1, plates.getCount());
        assertMessage("plate.slots_full");

        // Sounds are indexed from the count before each hit, so the assertions look only at what
        // that hit played.
        List<Level.Sound> sounds = player.level().recordedSounds;
        int heard = sounds.size();
        // 8 incoming damage leaves 3.2, a 60% cut, while the front plate's durability falls by the
        // full 8, from 60 to 52.
        assertEquals(3.2f, hit(2, 8), 1e-5);
        assertEquals(52f, PlateCarrier.get(vest, PlateCarrier.Side.FRONT).durability());
        // The second value works out as 0.3 + 8/14 ≈ 0.871 for this 8-point hit; on the 60-point
        // hit below the same sum would pass 1 and the payload carries 1. Only on that hit, where
        // the back plate breaks, is the last value true.
        assertEquals(new FPNetwork.PlateHit(true, 0.3f + 8f / 14f, false), lastSent());
        assertEquals(FPSounds.PLATE_HIT.get(), sounds.get(heard).sound());
        assertEquals(1.1f, sounds.get(heard).volume(), 1e-6);
        TestWorld.tick(1);
        // With both plates intact the modifier is -0.148, and it scales the 0.1 base speed: 0.1 ×
        // (1 - 0.148) = 0.0852.
        assertEquals(-0.148, player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(PLATES).amount(), 1e-6);
        assertEquals(0.1 * (1 - 0.148), player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);

        heard = sounds.size();
        // 60 damage from behind leaves 42, only an 18-point (30%) cut; the back plate ends broken
        // while its maximum stays 60.
        assertEquals(42f, hit(-2, 60), 1e-4);
        assertTrue(PlateCarrier.get(vest, PlateCarrier.Side.BACK).isBroken());
        assertEquals(60f, PlateCarrier.get(vest, PlateCarrier.Side.BACK).maxDurability());
        assertEquals(new FPNetwork.PlateHit(false, 1f, true), lastSent());
        // The break sound is the second sound this hit plays, hence heard + 1.
        assertEquals(FPSounds.ARMOR_BREAK.get(), sounds.get(heard + 1).sound());
        TestWorld.tick(1);
        // With the back plate broken only the front counts, halving the modifier to -0.074.
        assertEquals(-0.074, player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(PLATES).amount(), 1e-6);

        // Handled as if the client had sent it; this plate comes out at once, unlike the timed
        // plate in the next test.
        NetworkRegistry.handleServerbound(player, new FPNetwork.RemovePlate(PlateCarrier.Side.FRONT));
        assertNull(PlateCarrier.get(vest, PlateCarrier.Side.FRONT));
        assertMessage("plate.front_removed");
        // The held stack still has one plate left, so the returned plate is told apart by
        // identity; it carries the 52 durability left after the first hit.
        ItemStack back = player.getInventory().items.stream().filter(s -> s.getItem() == plates.getItem() && s != plates)
                .findFirst().orElseThrow();
        assertEquals(52f, StackData.tag(back).getFloat(PlateActions.DURABILITY));

        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        TestWorld.tick(1);
        // With the chest slot empty, a tick later the modifier is gone and an 8-point hit passes
        // through unreduced.
        assertNull(player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(PLATES));
        assertEquals(8f, hit(2, 8));
    }

    @Test
    void removalWithAnAnimationWaitsForItAndStopsWhenTheChestChanges() {
        player = TestWorld.player();
        ItemStack vest = stack("packengine:fptest_alpha_vest", 1);
        player.setItemSlot(EquipmentSlot.CHEST, vest);
        ItemStack plates = stack("packengine:fptest_plate_timed", 2);
        Item plate = plates.getItem();
        // Installs one timed plate in front, leaving one in the held stack.
        use(plates);
        NetworkRegistry.handleServerbound(player, new FPNetwork.RemovePlate(PlateCarrier.Side.BACK));
        // Asking to remove an empty side is refused with a message.
        assertMessage("plate.no_back");

        int heard = player.level().recordedSounds.size();
        // This plate's removal starts a 40-tick wait: a Phantom payload naming the plate goes out
        // and the remove sound plays, but the plate stays in until the wait ends.
        NetworkRegistry.handleServerbound(player, new FPNetwork.RemovePlate(PlateCarrier.Side.FRONT));
        FPNetwork.Phantom phantom = (FPNetwork.Phantom) lastSent();
        assertEquals("remove", phantom.animation());
        assertEquals(40, phantom.duration());
        assertSame(plate, phantom.stack().getItem());
        assertEquals(FPSounds.PLATE_REMOVE.get(), player.level().recordedSounds.get(heard).sound());
        // After 39 ticks the plate is still in; the 40th tick completes the removal.
        TestWorld.tick(39);
        assertTrue(PlateCarrier.hasIntact(vest, PlateCarrier.Side.FRONT));
        TestWorld.tick(1);
        assertNull(PlateCarrier.get(vest, PlateCarrier.Side.FRONT));
        assertMessage("plate.front_removed");
        ItemStack back = player.getInventory().items.stream().filter(s -> s.getItem() == plate && s != plates)
                .findFirst().orElseThrow();
        // The plate was never hit, and the returned stack carries no data at all, unlike the
        // damaged plate in the first test.
        assertNull(StackData.tag(back));

        // Second round: the last plate goes in and its removal starts, then the chest slot gets a
        // copy of the vest, a different stack, before the wait ends.
        use(plates);
        NetworkRegistry.handleServerbound(player, new FPNetwork.RemovePlate(PlateCarrier.Side.FRONT));
        player.setItemSlot(EquipmentSlot.CHEST, vest.copy());
        TestWorld.tick(1);
        // One tick later a Phantom with an empty stack and empty animation is sent; after the full
        // 40 ticks the original vest still has its plate.
        phantom = (FPNetwork.Phantom) lastSent();
        assertTrue(phantom.stack().isEmpty());
        assertEquals("", phantom.animation());
        TestWorld.tick(40);
        assertTrue(PlateCarrier.hasIntact(vest, PlateCarrier.Side.FRONT));
        // Only the plate returned in the first round is counted; the emptied held stack no longer
        // matches the plate item.
        assertEquals(1, player.getInventory().items.stream().filter(s -> s.getItem() == plate).count());
    }

    @Test
    void insertingRefusesWithTheReasonAndKeepsThePlate() {
        player = TestWorld.player();
        ItemStack plate = stack("packengine:fptest_plate", 1);
        // Each refusal keeps the plate: no chestplate, then a chestplate that isn't a carrier,
        // then a carrier with a plate whose stored durability is 0.
        use(plate);
        assertMessage("plate.missing_chestplate");
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        use(plate);
        assertMessage("plate.incompatible_chestplate");
        player.setItemSlot(EquipmentSlot.CHEST, stack("packengine:fptest_alpha_vest", 1));
        StackData.edit(plate, tag -> tag.putFloat(PlateActions.DURABILITY, 0));
        use(plate);
        assertMessage("plate.is_broken");
        assertEquals(1, plate.getCount());
        assertNull(PlateCarrier.get(player.getItemBySlot(EquipmentSlot.CHEST), PlateCarrier.Side.FRONT));

        // The plate action's JSON parser rejects a non-string tier with this exact message.
        var bad = assertThrows(IllegalArgumentException.class,
                () -> PlateActions.InsertPlate.parse(JsonParser.parseString("{\"tier\":3}").getAsJsonObject()));
        assertEquals("'tier' is required and must be a string", bad.getMessage());
        assertFalse(PlateCarrier.isCarrier(new ItemStack(Items.IRON_CHESTPLATE)));
    }
}
