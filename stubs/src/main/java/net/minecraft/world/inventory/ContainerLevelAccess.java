// Stand-in for Minecraft's ContainerLevelAccess (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Where a block menu was opened; empty on the client copy. */
public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
        @Override
        public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> fn) {
            return Optional.empty();
        }
    };

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> fn) {
                return Optional.ofNullable(fn.apply(level, pos));
            }
        };
    }

    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> fn);

    default <T> T evaluate(BiFunction<Level, BlockPos, T> fn, T otherwise) {
        return evaluate(fn).orElse(otherwise);
    }

    default void execute(BiConsumer<Level, BlockPos> action) {
        evaluate((level, pos) -> {
            action.accept(level, pos);
            return Optional.empty();
        });
    }
}
