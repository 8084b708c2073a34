// Stand-in for Minecraft's Options (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

/** The client options the mod and the host read; key mappings registered by mods are added to keyMappings. */
public class Options {
    public KeyMapping[] keyMappings = new KeyMapping[0];
    public boolean hideGui;
    public boolean pauseOnLostFocus = true;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    // 0 picks the largest scale that fits the window, as the game does.
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private final OptionInstance<Double> damageTiltStrength = new OptionInstance<>("options.damageTiltStrength", 1.0);

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Double> damageTiltStrength() {
        return damageTiltStrength;
    }
}
