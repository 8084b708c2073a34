// Stand-in for Minecraft's DamageTypes (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * The vanilla damage types in use, and their membership in the vanilla damage-type tags. Vanilla
 * reads both from its built-in data pack, which isn't here, so they are built in.
 */
public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new HashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new HashMap<>();

    public static final ResourceKey<DamageType> GENERIC = create("generic", "generic", 0);
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill", "genericKill", 0);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player", 0.1f);
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack", "mob", 0.1f);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile", "mob", 0.1f);
    public static final ResourceKey<DamageType> ARROW = create("arrow", "arrow", 0.1f);
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion", "explosion", 0.1f);
    public static final ResourceKey<DamageType> FALL = create("fall", "fall", 0);
    public static final ResourceKey<DamageType> IN_FIRE = create("in_fire", "inFire", 0.1f);
    public static final ResourceKey<DamageType> MAGIC = create("magic", "magic", 0);
    public static final ResourceKey<DamageType> WITHER = create("wither", "wither", 0);

    static {
        tag("is_explosion", EXPLOSION);
        tag("is_projectile", ARROW, MOB_PROJECTILE);
        tag("is_fire", IN_FIRE);
        tag("is_fall", FALL);
        // Only the types created above are tagged here; the game loads these tags from data, where
        // they list many more damage types.
        tag("bypasses_armor", GENERIC, GENERIC_KILL, FALL, MAGIC, WITHER);
        tag("bypasses_shield", GENERIC, GENERIC_KILL, FALL, MAGIC, WITHER);
        tag("bypasses_invulnerability", GENERIC_KILL);
        tag("no_knockback", GENERIC, GENERIC_KILL, FALL, MAGIC, WITHER, EXPLOSION, IN_FIRE);
    }

    private static ResourceKey<DamageType> create(String path, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
        DamageType type = new DamageType(msgId, exhaustion);
        HOLDERS.put(key, new Ref(key, type));
        return key;
    }

    @SafeVarargs
    private static void tag(String tag, ResourceKey<DamageType>... members) {
        Set<ResourceLocation> set = TAGS.computeIfAbsent(ResourceLocation.withDefaultNamespace(tag), t -> new HashSet<>());
        for (ResourceKey<DamageType> key : members) set.add(key.location());
    }

    /** The holder of a built-in damage type. */
    public static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Holder<DamageType> holder = HOLDERS.get(key);
        // A key not created in this class is not found and throws; in the game every vanilla
        // damage type is in the registry.
        if (holder == null) throw new IllegalArgumentException("Unknown damage type " + key);
        return holder;
    }

    /** Whether the built-in tag lists this damage type. */
    static boolean isIn(TagKey<DamageType> tag, Holder<DamageType> type) {
        Set<ResourceLocation> members = TAGS.get(tag.location());
        return members != null && type.unwrapKey().map(k -> members.contains(k.location())).orElse(false);
    }

    /** A damage type together with its key. */
    private record Ref(ResourceKey<DamageType> key, DamageType value) implements Holder<DamageType> {
        @Override
        public Optional<ResourceKey<DamageType>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
