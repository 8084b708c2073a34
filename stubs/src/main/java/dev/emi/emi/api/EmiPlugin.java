// Stand-in for EMI's EmiPlugin (EMI isn't available here): only the members FracturePoint uses.
package dev.emi.emi.api;

/** A mod's EMI integration, called once the recipes are known. */
public interface EmiPlugin {
    void register(EmiRegistry registry);
}
