// Stand-in for TACZ's ModernKineticGunItem (TACZ isn't available here): the gun item TACZ registers.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

/** TACZ's firearm item; which gun it is comes from the stack's gun id. */
public class ModernKineticGunItem extends AbstractGunItem {
    public ModernKineticGunItem() {
        super(new Properties().stacksTo(1));
    }
}
