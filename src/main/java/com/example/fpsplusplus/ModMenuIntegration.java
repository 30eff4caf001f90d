/*
 * Gives ModMenu a factory that builds this mod's config screen, with the screen being left passed
 * in as its parent.
 */
package com.example.fpsplusplus;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

/**
 * ModMenu 集成入口
 */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<Screen> getModConfigScreenFactory() {
        return parent -> new FpsPlusPlusConfigScreen(parent).getScreen();
    }
}
