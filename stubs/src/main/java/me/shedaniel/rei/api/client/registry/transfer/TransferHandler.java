// Stand-in for REI's TransferHandler (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.registry.transfer;

import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Moves a display's inputs into an open menu. */
public interface TransferHandler {
    Result handle(Context context);

    default ApplicabilityResult checkApplicable(Context context) {
        return ApplicabilityResult.createApplicable();
    }

    /** Whether a handler takes on a request. */
    final class ApplicabilityResult {
        private final boolean applicable;

        private ApplicabilityResult(boolean applicable) {
            this.applicable = applicable;
        }

        public static ApplicabilityResult createApplicable() {
            return new ApplicabilityResult(true);
        }

        public static ApplicabilityResult createNotApplicable() {
            return new ApplicabilityResult(false);
        }

        public boolean isApplicable() {
            return applicable;
        }
    }

    /** The outcome: not applicable, failed with an error, or successful. */
    record Result(boolean isApplicable, boolean isSuccessful, Component getError) {
        public static Result createNotApplicable() {
            return new Result(false, false, null);
        }

        public static Result createSuccessful() {
            return new Result(true, true, null);
        }

        public static Result createFailed(Component error) {
            return new Result(true, false, error);
        }
    }

    /** A request: the open screen, the display, and whether to move items or only check that it could. */
    record Context(boolean isActuallyCrafting, AbstractContainerScreen<?> getContainerScreen, Display getDisplay) {
        public static Context create(boolean actuallyCrafting, AbstractContainerScreen<?> screen, Display display) {
            return new Context(actuallyCrafting, screen, display);
        }

        public AbstractContainerMenu getMenu() {
            return getContainerScreen == null ? null : getContainerScreen.getMenu();
        }

        public Minecraft getMinecraft() {
            return Minecraft.getInstance();
        }
    }
}
