// Stand-in for Curios' ICurioStacksHandler (Curios isn't available here): only the members FracturePoint uses, plain working behaviour.
package top.theillusivec4.curios.api.type.inventory;

/** One slot type of a wearer's Curios inventory. */
public final class ICurioStacksHandler {
    private final IDynamicStackHandler stacks;

    public ICurioStacksHandler(IDynamicStackHandler stacks) {
        this.stacks = stacks;
    }

    public IDynamicStackHandler getStacks() {
        return stacks;
    }

    public int getSlots() {
        return stacks.getSlots();
    }
}
