// Stand-in for TACZ's CommonGunIndex (TACZ isn't available here): only the members FracturePoint uses.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

/** A loaded gun definition. */
public class CommonGunIndex {
    private final GunData gunData;

    public CommonGunIndex(GunData gunData) {
        this.gunData = gunData;
    }

    public GunData getGunData() {
        return gunData;
    }
}
