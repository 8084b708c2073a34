// Stand-in for Minecraft's ItemDisplayContext (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

/** Where an item is being drawn. */
public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    GUI,
    GROUND,
    FIXED;

    public boolean firstPerson() {
        return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND;
    }
}
