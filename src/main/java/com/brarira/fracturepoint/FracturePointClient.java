package com.brarira.fracturepoint;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// the config gear button (Mods list -> FracturePoint -> Config) opens the config screen
@Mod(value = FracturePoint.MODID, dist = Dist.CLIENT)
public final class FracturePointClient {

    /**
     * Loaded only on the physical client. The screen is built from the config specs registered in
     * the common constructor.
     */
    public FracturePointClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
