// Stand-in for Minecraft's Bootstrap (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server;

/** Loads the vanilla object classes once, so their objects are registered before mods register theirs. */
public final class Bootstrap {
    // Blocks before Items, since block items look their blocks up.
    private static final String[] VANILLA = {
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.item.Items",
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.core.component.DataComponents",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.inventory.MenuType",
        "net.minecraft.world.damagesource.DamageTypes",
        "net.minecraft.world.item.crafting.RecipeType",
        "net.minecraft.world.item.crafting.RecipeSerializer",
        "net.minecraft.world.item.CreativeModeTabs",
    };
    private static boolean isBootstrapped;

    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException absent) {
                // No stand-in of that kind exists: nothing of it is used.
            }
        }
    }
}
