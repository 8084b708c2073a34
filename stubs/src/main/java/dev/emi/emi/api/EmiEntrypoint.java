// Stand-in for EMI's @EmiEntrypoint (EMI isn't available here): marks the plugins EMI's stand-in finds in the class scan.
package dev.emi.emi.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an {@link EmiPlugin} class that EMI constructs and registers. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EmiEntrypoint {
}
