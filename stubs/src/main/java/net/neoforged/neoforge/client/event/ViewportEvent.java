// Stand-in for NeoForge's ViewportEvent (NeoForge isn't available here): camera events posted by the game renderer.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.bus.api.Event;

/** An event about the camera view of one frame. */
public abstract class ViewportEvent extends Event {
    protected ViewportEvent(GameRenderer renderer, Camera camera, double partialTick) {
    }

    /** The camera's angles for this frame, which listeners may change. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private final float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(GameRenderer renderer, Camera camera, double partialTick, float yaw, float pitch, float roll) {
            super(renderer, camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
