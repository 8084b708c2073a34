// Stand-in for Minecraft's TooltipFlag (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

/** Whether tooltips are in advanced (F3+H) mode and shown to a creative player. */
public interface TooltipFlag {
    TooltipFlag NORMAL = of(false, false);

    boolean isAdvanced();

    static TooltipFlag of(boolean advanced, boolean creative) {
        return new TooltipFlag() {
            @Override
            public boolean isAdvanced() {
                return advanced;
            }
        };
    }
}
