// Stand-in for Cloth Config's built screen: its categories and entries, and saving as Cloth does.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    public final Screen parent;
    public final Component title;
    public final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        this.parent = parent;
        this.title = title;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    /** Every entry's save consumer in screen order, then the saving runnable. */
    public void save() {
        for (ConfigCategory category : categories) {
            category.entries.forEach(ConfigEntry::save);
        }
        savingRunnable.run();
    }
}
