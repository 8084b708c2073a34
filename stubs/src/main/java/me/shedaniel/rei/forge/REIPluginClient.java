// Stand-in for REI's @REIPluginClient (REI isn't available here): marks the client plugins REI's stand-in finds in the class scan.
package me.shedaniel.rei.forge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a REIClientPlugin class that REI constructs and registers. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface REIPluginClient {
}
