// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (NeoForge isn't available here): a tab's ordered entries, posted by StandInLauncher.
package net.neoforged.neoforge.event;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * The entries of one creative tab and of the search tab, in order. Stacks match by item and
 * components, not by identity.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> parent = new ArrayList<>();
    private final List<ItemStack> search = new ArrayList<>();

    /**
     * The tab argument is dropped in this stub, unlike NeoForge, where the event keeps the tab and
     * offers it through getTab.
     */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public Collection<ItemStack> getParentEntries() {
        return view(parent);
    }

    public Collection<ItemStack> getSearchEntries() {
        return view(search);
    }

    /** Appends the stack unless it is already there. */
    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // This stub does not check the stack's count, unlike NeoForge, which throws an
        // IllegalArgumentException for an entry whose count is not 1.
        if (inParent(visibility) && indexOf(parent, stack) < 0) parent.add(stack);
        if (inSearch(visibility) && indexOf(search, stack) < 0) search.add(stack);
    }

    public void insertFirst(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (inParent(visibility)) parent.add(0, stack);
        if (inSearch(visibility)) search.add(0, stack);
    }

    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (inParent(visibility) && indexOf(parent, stack) >= 0) parent.remove(indexOf(parent, stack));
        if (inSearch(visibility) && indexOf(search, stack) >= 0) search.remove(indexOf(search, stack));
    }

    private static boolean inParent(CreativeModeTab.TabVisibility visibility) {
        return visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY;
    }

    private static boolean inSearch(CreativeModeTab.TabVisibility visibility) {
        return visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY;
    }

    private static int indexOf(List<ItemStack> list, ItemStack stack) {
        for (int i = 0; i < list.size(); i++) {
            if (ItemStack.isSameItemSameComponents(list.get(i), stack)) return i;
        }
        return -1;
    }

    private static Collection<ItemStack> view(List<ItemStack> list) {
        return new AbstractCollection<>() {
            @Override
            public Iterator<ItemStack> iterator() {
                return Collections.unmodifiableList(list).iterator();
            }

            @Override
            public int size() {
                return list.size();
            }

            @Override
            public boolean contains(Object o) {
                return o instanceof ItemStack stack && indexOf(list, stack) >= 0;
            }
        };
    }
}
