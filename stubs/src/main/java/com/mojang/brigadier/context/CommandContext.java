// Stand-in for Brigadier's CommandContext (the library isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source and parsed arguments of a running command. */
public class CommandContext<S> {
    private final S source;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
