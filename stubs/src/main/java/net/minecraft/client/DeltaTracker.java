// Stand-in for Minecraft's DeltaTracker (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

/** Frame timing: the partial tick between the last two client ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsWhilePaused);

    /** The client's timer; the client loop sets the partial tick and pause state each frame. */
    class Timer implements DeltaTracker {
        public float partialTick;
        private float pausedPartialTick;
        private boolean paused;

        public void updatePauseState(boolean paused) {
            if (paused && !this.paused) pausedPartialTick = partialTick;
            this.paused = paused;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsWhilePaused) {
            return !runsWhilePaused && paused ? pausedPartialTick : partialTick;
        }
    }
}
