// Stand-in for Minecraft's CreativeModeTab (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

/**
 * A creative inventory tab: a title, an icon, and a generator that lists its items. Building the
 * contents runs the generator into an Output (the host's BuildCreativeModeTabContentsEvent is one)
 * and keeps the final tab and search lists.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceLocation> tabsBefore;
    private final List<ResourceLocation> tabsAfter;
    private ItemStack iconItemStack;
    private List<ItemStack> displayItems = List.of();
    private List<ItemStack> displayItemsSearchTab = List.of();

    private CreativeModeTab(Builder b) {
        displayName = b.title;
        iconGenerator = b.icon;
        displayItemsGenerator = b.generator;
        tabsBefore = List.copyOf(b.before);
        tabsAfter = List.copyOf(b.after);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        if (iconItemStack == null) iconItemStack = iconGenerator.get();
        return iconItemStack;
    }

    /** NeoForge: ids of the tabs this one is placed after. */
    public List<ResourceLocation> tabsBefore() {
        return tabsBefore;
    }

    /** NeoForge: ids of the tabs this one is placed before. */
    public List<ResourceLocation> tabsAfter() {
        return tabsAfter;
    }

    public DisplayItemsGenerator getDisplayItemsGenerator() {
        return displayItemsGenerator;
    }

    /** Runs the generator into a plain collector and keeps its result (no event). */
    public void buildContents(ItemDisplayParameters parameters) {
        Collector collector = new Collector();
        buildContents(parameters, collector);
        setDisplayItems(collector.parent, collector.search);
    }

    /** Runs the generator into {@code output}; the host then stores the result with setDisplayItems. */
    public void buildContents(ItemDisplayParameters parameters, Output output) {
        displayItemsGenerator.accept(parameters, output);
    }

    public void setDisplayItems(Collection<ItemStack> display, Collection<ItemStack> search) {
        displayItems = List.copyOf(display);
        displayItemsSearchTab = List.copyOf(search);
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public Collection<ItemStack> getSearchTabDisplayItems() {
        return displayItemsSearchTab;
    }

    public boolean hasAnyItems() {
        return !displayItems.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        return displayItemsSearchTab.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack));
    }

    /** Where an accepted stack shows. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    /** What the generator may look at. */
    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
    }

    /** Lists a tab's items. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** Receives the listed items. */
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(Collection<ItemStack> stacks, TabVisibility visibility) {
            stacks.forEach(s -> accept(s, visibility));
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /** Collects into tab and search lists, skipping repeats of the same item and data. */
    private static final class Collector implements Output {
        final List<ItemStack> parent = new ArrayList<>();
        final List<ItemStack> search = new ArrayList<>();

        @Override
        public void accept(ItemStack stack, TabVisibility visibility) {
            if (visibility != TabVisibility.SEARCH_TAB_ONLY) add(parent, stack);
            if (visibility != TabVisibility.PARENT_TAB_ONLY) add(search, stack);
        }

        private static void add(List<ItemStack> list, ItemStack stack) {
            if (list.stream().noneMatch(s -> ItemStack.isSameItemSameComponents(s, stack))) list.add(stack);
        }
    }

    /** Builds a tab (NeoForge's no-argument builder). */
    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, o) -> { };
        private final List<ResourceLocation> before = new ArrayList<>();
        private final List<ResourceLocation> after = new ArrayList<>();

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            for (ResourceKey<CreativeModeTab> t : tabs) before.add(t.location());
            return this;
        }

        @SafeVarargs
        public final Builder withTabsAfter(ResourceKey<CreativeModeTab>... tabs) {
            for (ResourceKey<CreativeModeTab> t : tabs) after.add(t.location());
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
