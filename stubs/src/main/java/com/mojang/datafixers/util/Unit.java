// Stand-in for DataFixerUpper's Unit (the library isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.datafixers.util;

/** The single "no value" value. */
public enum Unit {
    INSTANCE
}
