// Stand-in for Minecraft's HumanoidArm (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

/** Left or right arm. */
public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
