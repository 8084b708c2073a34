// Stand-in for Minecraft's ItemContainerContents (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The items stored in a container item, slot by slot (empty slots after the last item are
 * dropped). Holds its own copies; readers get copies.
 */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** Stored as a list of {slot, item} for the filled slots. */
    private record Entry(int slot, ItemStack item) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(Entry::slot),
                ItemStack.CODEC.fieldOf("item").forGetter(Entry::item)
        ).apply(i, Entry::new));
    }

    /**
     * The entry list has no length limit in this stub, while Minecraft caps it at 256 entries;
     * each slot index is still held to 0–255.
     */
    public static final Codec<ItemContainerContents> CODEC = Entry.CODEC.listOf().xmap(entries -> {
        int size = 0;
        for (Entry e : entries) size = Math.max(size, e.slot() + 1);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(ItemStack.EMPTY);
        for (Entry e : entries) items.set(e.slot(), e.item());
        return fromItems(items);
    }, contents -> {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < contents.items.size(); i++) {
            if (!contents.items.get(i).isEmpty()) entries.add(new Entry(i, contents.items.get(i)));
        }
        return entries;
    });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents>() {
                @Override
                public ItemContainerContents decode(RegistryFriendlyByteBuf buf) {
                    // This stub reads whatever count the buffer gives, with no upper bound;
                    // Minecraft caps this list at 256 stacks.
                    int size = buf.readVarInt();
                    List<ItemStack> items = new ArrayList<>();
                    for (int i = 0; i < size; i++) items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                    return fromItems(items);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, ItemContainerContents contents) {
                    buf.writeVarInt(contents.items.size());
                    for (ItemStack s : contents.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s);
                }
            };

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> copies = new ArrayList<>();
        for (int i = 0; i <= last; i++) copies.add(items.get(i).copy());
        return new ItemContainerContents(copies);
    }

    /** Fills {@code target} slot by slot with copies; slots past the stored ones become empty. */
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    public ItemStack copyOne() {
        return items.isEmpty() ? ItemStack.EMPTY : items.get(0).copy();
    }

    public int getSlots() {
        return items.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (ItemStack s : items) h = h * 31 + ItemStack.hashItemAndComponents(s) + s.getCount();
        return h;
    }
}
