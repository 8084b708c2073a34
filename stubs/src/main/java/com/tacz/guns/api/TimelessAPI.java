// Stand-in for TACZ's TimelessAPI (TACZ isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.tacz.guns.api;

import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** The guns TACZ knows, by gun id. TACZ reads them from gun packs; here they are added with registerGun. */
public final class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = new ConcurrentHashMap<>();

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(gunId == null ? null : GUNS.get(gunId));
    }

    public static void registerGun(ResourceLocation gunId, GunData data) {
        GUNS.put(gunId, new CommonGunIndex(data));
    }
}
