// Stand-in for TACZ's AbstractGunItem (TACZ isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.util.AmmoInventory;
import com.tacz.guns.util.AttachmentDataUtils;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * A gun: its gun id, magazine count and optional dummy ammo live in the stack's custom data
 * ("GunId", "GunCurrentAmmoCount", "DummyAmmo"). Holding use aims it.
 */
public abstract class AbstractGunItem extends Item implements IGun {
    protected AbstractGunItem(Properties properties) {
        super(properties);
    }

    protected static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        String id = data(gun).getString("GunId");
        // A gun with no GunId gives null here, and a malformed id makes ResourceLocation.parse
        // throw. TACZ instead returns its default empty gun id in both cases.
        return id.isEmpty() ? null : ResourceLocation.parse(id);
    }

    public void setGunId(ItemStack gun, ResourceLocation gunId) {
        CustomData.update(DataComponents.CUSTOM_DATA, gun, tag -> tag.putString("GunId", gunId.toString()));
    }

    @Override
    public int getCurrentAmmoCount(ItemStack gun) {
        return data(gun).getInt("GunCurrentAmmoCount");
    }

    @Override
    public void setCurrentAmmoCount(ItemStack gun, int count) {
        CustomData.update(DataComponents.CUSTOM_DATA, gun, tag -> tag.putInt("GunCurrentAmmoCount", Math.max(0, count)));
    }

    @Override
    public boolean useDummyAmmo(ItemStack gun) {
        return data(gun).contains("DummyAmmo");
    }

    @Override
    public int getDummyAmmoAmount(ItemStack gun) {
        return data(gun).getInt("DummyAmmo");
    }

    /** Whether the magazine isn't full and the shooter has ammo for it (or needs none). */
    public boolean canReload(LivingEntity shooter, ItemStack gunItem) {
        int max = TimelessAPI.getCommonGunIndex(getGunId(gunItem))
                .map(index -> AttachmentDataUtils.getAmmoCountWithAttachment(gunItem, index.getGunData())).orElse(0);
        if (getCurrentAmmoCount(gunItem) >= max) return false;
        if (!IGunOperator.fromLivingEntity(shooter).needCheckAmmo()) return true;
        if (useDummyAmmo(gunItem)) return getDummyAmmoAmount(gunItem) > 0;
        return shooter instanceof Player player && AmmoInventory.count(player.getInventory(), gunItem) > 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }
}
