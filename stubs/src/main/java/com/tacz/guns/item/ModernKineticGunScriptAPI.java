// Stand-in for TACZ's ModernKineticGunScriptAPI (TACZ isn't available here): the members FracturePoint's mixin names, plain working behaviour.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.event.CameraSetupEvent;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.util.AmmoInventory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** What a gun's script does with its shooter: check and take ammo, reload the magazine, fire. */
public class ModernKineticGunScriptAPI {
    /** The narrowest spread a shot can have, in degrees. */
    private static final float MIN_INACCURACY = 0.1F;

    private final LivingEntity shooter;
    private final ItemStack itemStack;

    public ModernKineticGunScriptAPI(LivingEntity shooter, ItemStack itemStack) {
        this.shooter = shooter;
        this.itemStack = itemStack;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public boolean hasAmmoToConsume() {
        if (!IGunOperator.fromLivingEntity(shooter).needCheckAmmo()) return true;
        return shooter instanceof Player player && AmmoInventory.count(player.getInventory(), itemStack) > 0;
    }

    /** Takes up to {@code neededAmount} rounds from the shooter's inventory; returns how many it got. */
    public int consumeAmmoFromPlayer(int neededAmount) {
        if (!IGunOperator.fromLivingEntity(shooter).needCheckAmmo()) return neededAmount;
        return shooter instanceof Player player ? AmmoInventory.take(player.getInventory(), itemStack, neededAmount) : 0;
    }

    /**
     * Fires one round from the magazine and returns the shot's spread in degrees (halved when
     * aiming, never below the minimum), or -1 when the magazine is empty. On the client the
     * camera takes the gun's recoil.
     */
    public float shootOnce(boolean aiming) {
        if (!(itemStack.getItem() instanceof IGun gun) || gun.getCurrentAmmoCount(itemStack) <= 0) return -1;
        gun.setCurrentAmmoCount(itemStack, gun.getCurrentAmmoCount(itemStack) - 1);
        GunData data = TimelessAPI.getCommonGunIndex(gun.getGunId(itemStack)).map(CommonGunIndex::getGunData).orElse(null);
        if (data == null) return MIN_INACCURACY;
        if (shooter.level().isClientSide()) CameraSetupEvent.kick(data.getRecoilPitch(), data.getRecoilYaw());
        float spread = aiming ? data.getInaccuracy() * 0.5F : data.getInaccuracy();
        return Math.max(spread, MIN_INACCURACY);
    }
}
