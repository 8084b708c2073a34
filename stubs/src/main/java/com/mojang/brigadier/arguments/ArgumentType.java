// Stand-in for Brigadier's ArgumentType (the library isn't available here): one word per argument, plain working behaviour.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one typed argument from a command word. */
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
