package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

/** Opens storage menus over worn gear; only the server side opens them. */
public final class GearMenus {

    private GearMenus() {}

    public static void open(Player player, ItemStack gear) {
        // On the client this returns, and the menu arrives through the open packet instead.
        if (!(player instanceof ServerPlayer sp)) return;
        if (GearStorage.of(gear).isEmpty()) return;
        // The stack goes out with the open packet for the client-side menu.
        sp.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new GearMenu(id, inv, gear),
                gear.getHoverName()),
                buf -> ItemStack.STREAM_CODEC.encode(buf, gear));
        // No block click to carry the sound, so it goes out by hand.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_LEATHER.value(), player.getSoundSource(), 0.8F, 1.0F);
    }

    /** Opens the worn storage piece. */
    public static void openWorn(Player player) {
        ItemStack gear = wornStorage(player);
        if (!gear.isEmpty()) open(player, gear);
    }

    /** The worn piece carrying storage, any slot, Curios rows included. */
    public static ItemStack wornStorage(Player player) {
        // A backpack wins over any other storage-carrying piece.
        List<ItemStack> ordered = worn(player);
        for (ItemStack s : ordered) {
            var def = Gear.of(s);
            if (def != null && def.storage() != null
                    && def.storage().style() == ArmorDefinition.StorageStyle.BACKPACK) return s;
        }
        for (ItemStack s : ordered) {
            if (GearStorage.of(s).isPresent()) return s;
        }
        return ItemStack.EMPTY;
    }

    public static List<ItemStack> worn(Player player) {
        List<ItemStack> out = new ArrayList<>();
        // The order here — chest, head, legs, feet, then Curios — decides which piece wornStorage
        // picks. Empty slots are skipped.
        for (EquipmentSlot slot : new EquipmentSlot[]
                {EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) out.add(stack);
        }
        // Curios slots count as worn too.
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getCurios().values().forEach(h -> {
                    var stacks = h.getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        ItemStack s = stacks.getStackInSlot(i);
                        if (!s.isEmpty()) out.add(s);
                    }
                }));
        return out;
    }
}
