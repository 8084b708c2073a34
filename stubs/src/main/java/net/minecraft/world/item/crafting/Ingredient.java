// Stand-in for Minecraft's Ingredient (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * What a recipe slot accepts: any of a list of items and item tags. JSON: {"item": id},
 * {"tag": id}, or an array of those. Tags are resolved when asked, so data-pack tags count.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** One alternative: an item or an item tag. */
    private record Value(@Nullable Item item, @Nullable TagKey<Item> tag) {
        boolean test(ItemStack stack) {
            return item != null ? stack.is(item) : stack.is(tag);
        }

        void collect(List<ItemStack> out) {
            // In this stub, a tag with no items, or one that is not bound, adds nothing;
            // Minecraft's tag value instead yields a single barrier stack named after the empty
            // tag.
            if (item != null) out.add(new ItemStack(item));
            else BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> set.forEach(h -> out.add(new ItemStack(h.value()))));
        }
    }

    private static final Codec<Value> VALUE = RecordCodecBuilder.<Value>create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("item")
                    .forGetter(v -> Optional.ofNullable(v.item()).map(BuiltInRegistries.ITEM::getKey)),
            ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(v -> Optional.ofNullable(v.tag()).map(TagKey::location))
    ).apply(i, (item, tag) -> new Value(item.map(BuiltInRegistries.ITEM::get).orElse(null),
            tag.map(t -> TagKey.create(Registries.ITEM, t)).orElse(null)))).flatXmap(Ingredient::checkValue, DataResult::success);

    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    /** Sends the matching stacks themselves. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, Ingredient>() {
                @Override
                public Ingredient decode(RegistryFriendlyByteBuf buf) {
                    int n = buf.readVarInt();
                    ItemStack[] stacks = new ItemStack[n];
                    for (int i = 0; i < n; i++) stacks[i] = ItemStack.STREAM_CODEC.decode(buf);
                    return of(stacks);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
                    ItemStack[] stacks = ingredient.getItems();
                    buf.writeVarInt(stacks.length);
                    for (ItemStack s : stacks) ItemStack.STREAM_CODEC.encode(buf, s);
                }
            };

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = values;
    }

    private static DataResult<Value> checkValue(Value v) {
        if (v.item() == null && v.tag() == null) return DataResult.error(() -> "Ingredient needs an \"item\" or a \"tag\"");
        if (v.item() == Items.AIR) return DataResult.error(() -> "Unknown or empty item in ingredient");
        return DataResult.success(v);
    }

    /** Reads a single value or a list of values; writes a single value when there is one. */
    private static Codec<Ingredient> codec(boolean allowEmpty) {
        Codec<List<Value>> list = VALUE.listOf();
        return new Codec<Ingredient>() {
            @Override
            public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
                if (!allowEmpty && ingredient.values.isEmpty()) return DataResult.error(() -> "Item array cannot be empty");
                return ingredient.values.size() == 1 ? VALUE.encode(ingredient.values.get(0), ops, prefix)
                        : list.encode(ingredient.values, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<List<Value>, T>> many = list.decode(ops, input);
                if (many.isError()) {
                    String listError = many.error().get().message();
                    DataResult<Pair<Value, T>> one = VALUE.decode(ops, input);
                    if (one.isError()) return DataResult.error(() -> "Not an ingredient or list of them: "
                            + one.error().get().message() + "; " + listError);
                    many = one.map(p -> Pair.of(List.of(p.getFirst()), p.getSecond()));
                }
                return many.flatMap(p -> !allowEmpty && p.getFirst().isEmpty()
                        ? DataResult.<Pair<Ingredient, T>>error(() -> "Item array cannot be empty")
                        : DataResult.success(Pair.of(new Ingredient(List.copyOf(p.getFirst())), p.getSecond())));
            }
        };
    }

    public static Ingredient of(ItemLike... items) {
        List<Value> values = new ArrayList<>();
        for (ItemLike i : items) if (i.asItem() != Items.AIR) values.add(new Value(i.asItem(), null));
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(ItemStack... stacks) {
        List<Value> values = new ArrayList<>();
        // This stub keeps only each stack's item, so getItems and the contents stream codec later
        // give fresh one-count stacks; Minecraft keeps the given stack, count and components
        // included.
        for (ItemStack s : stacks) if (!s.isEmpty()) values.add(new Value(s.getItem(), null));
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    /** Every item this ingredient accepts, one stack each. */
    public ItemStack[] getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (Value v : values) v.collect(out);
        return out.toArray(new ItemStack[0]);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (values.isEmpty()) return stack.isEmpty();
        for (Value v : values) if (v.test(stack)) return true;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
