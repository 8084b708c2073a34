// Stand-in for Minecraft's Screenshot (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/** Saves screenshots: nothing is rendered here, so the picture is a blank image of the window's size. */
public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        Window window = Minecraft.getInstance().getWindow();
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                    BufferedImage.TYPE_INT_RGB), "png", file);
            callback.accept(Component.translatableWithFallback("screenshot.success", "Saved screenshot as %s", file.getName()));
        } catch (IOException e) {
            callback.accept(Component.translatableWithFallback("screenshot.failure", "Couldn't save screenshot: %s", e.getMessage()));
        }
    }
}
