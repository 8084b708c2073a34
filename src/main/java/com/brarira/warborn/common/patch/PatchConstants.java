/*
 * Limits, tag keys and the classpath texture folder shared by the patch loading and patch item
 * code.
 */
package com.brarira.warborn.common.patch;

public final class PatchConstants {
    public static final int MAX_PATCHES_IN_CONFIG = 64;
    public static final int MAX_PATCHES_ON_ARMOR = 3;
    /**
     * This is 262144 bytes. PatchConfig.load() drops larger textures, and the README it writes
     * states the same 256 KB cap.
     */
    public static final int MAX_TEXTURE_BYTES = 256 * 1024;
    public static final int MAX_PATCH_ID_LENGTH = 64;
    public static final int MAX_CLIENT_TEXTURE_CACHE = 128;

    public static final String NBT_ARMOR_PATCHES = "WarbornPatches";
    public static final String NBT_PATCH_ITEM_ID = "WarbornPatchId";

    /** Classpath: {@code data/fracturepoint/patches/<filename>} */
    public static final String BUNDLED_TEXTURE_RESOURCE_PREFIX = "data/fracturepoint/patches/";

    private PatchConstants() {}
}
