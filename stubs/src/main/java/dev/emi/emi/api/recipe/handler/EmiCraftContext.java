// Stand-in for EMI's EmiCraftContext (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.recipe.handler;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A request to fill an open menu with a recipe's inputs, {@code amount} times over. */
public class EmiCraftContext<T extends AbstractContainerMenu> {
    private final T menu;
    private final int amount;

    public EmiCraftContext(T menu, int amount) {
        this.menu = menu;
        this.amount = amount;
    }

    public T getScreenHandler() {
        return menu;
    }

    public int getAmount() {
        return amount;
    }
}
