// Stand-in for TACZ's DefaultAssets (TACZ isn't available here): only the members FracturePoint uses.
package com.tacz.guns.api;

import net.minecraft.resources.ResourceLocation;

/** Ids TACZ uses by default. */
public final class DefaultAssets {
    /** The ammo id of an ammo box holding nothing. */
    public static final ResourceLocation EMPTY_AMMO_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");
}
