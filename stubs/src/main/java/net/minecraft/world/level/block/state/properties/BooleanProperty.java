// Stand-in for Minecraft's BooleanProperty (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A true/false block state property. */
public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, List.of(true, false));
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
