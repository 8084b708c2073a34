// Stand-in for Minecraft's EquipmentSlot (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

/** The hand and armor slots of a living entity. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, 5, "offhand"),
    FEET(Type.HUMANOID_ARMOR, 0, 1, "feet"),
    LEGS(Type.HUMANOID_ARMOR, 1, 2, "legs"),
    CHEST(Type.HUMANOID_ARMOR, 2, 3, "chest"),
    HEAD(Type.HUMANOID_ARMOR, 3, 4, "head"),
    BODY(Type.ANIMAL_ARMOR, 0, 6, "body");

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index, int filterFlag, String name) {
        this.type = type;
        this.index = index;
    }

    public Type getType() { return type; }

    /** Index within its type: hands 0-1, armor feet 0 .. head 3. */
    public int getIndex() { return index; }

    /** Hands, worn armor, or an animal's body armor. */
    public enum Type { HAND, HUMANOID_ARMOR, ANIMAL_ARMOR }
}
