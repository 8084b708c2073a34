// Stand-in for Brigadier's CommandSyntaxException (the library isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package com.mojang.brigadier.exceptions;

/** A command that could not be parsed or run. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
