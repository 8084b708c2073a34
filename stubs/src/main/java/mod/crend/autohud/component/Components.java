// Stand-in for AutoHUD's Components (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package mod.crend.autohud.component;

/** The HUD components AutoHUD hides and reveals. */
public final class Components {
    /** The health bar. */
    public static final class Health {
        /** How often it was revealed. */
        public static int reveals;

        public static void reveal() {
            reveals++;
        }
    }
}
