// Stand-in for Minecraft's CommandSource (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Who runs a command and receives its feedback. */
public interface CommandSource {
    /** A source that ignores all feedback. */
    CommandSource NULL = new CommandSource() {
        @Override
        public void sendSystemMessage(Component message) {
        }

        @Override
        public boolean acceptsSuccess() {
            return false;
        }

        @Override
        public boolean acceptsFailure() {
            return false;
        }
    };

    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
