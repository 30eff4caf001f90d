/*
 * Builds a Cloth Config settings screen over the shared ConfigManager, returning to the given
 * parent screen when closed. Each entry starts from the stored value and carries a save consumer
 * that writes back into ConfigManager. A saving runnable then reconciles the preset choice with
 * the individual values, clamps them, flushes to disk and pushes the cleanup interval to
 * MemoryCleanupTask. Developer mode, read once when the screen is built, swaps bounded sliders for
 * free integer fields and adds a tooltip line to the watchdog timeout.
 */
package com.example.fpsplusplus;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class FpsPlusPlusConfigScreen {
    
    /**
     * Passed to the builder as the screen to return to.
     */
    private final Screen parent;
    
    public FpsPlusPlusConfigScreen(Screen parent) {
        this.parent = parent;
    }
    
    /**
     * Shorthand for a translatable component; every label and tooltip goes through it.
     */
    private MutableComponent t(String key) {
        return Component.translatable(key);
    }
    
    public Screen getScreen() {
        ConfigManager config = ConfigManager.getInstance();
        // Captured once, so toggling developer mode on this screen only changes which widgets
        // appear the next time getScreen builds a screen.
        boolean dev = config.getBoolean(ConfigManager.DEVELOPER_MODE, false);
        
        // Preset name as stored when the screen opened; the saving runnable compares against it to
        // tell whether a new preset was picked.
        String originalPreset = config.getString(ConfigManager.CURRENT_PRESET, PresetManager.Preset.BALANCED.name());
        
        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(t("optimix.config.title"))
            .setSavingRunnable(() -> {
                // A newly chosen preset overrides individual values; otherwise manual edits switch to CUSTOM
                String currentPreset = config.getString(ConfigManager.CURRENT_PRESET, PresetManager.Preset.BALANCED.name());
                // By the time this runs, the entries' save consumers have stored their values, so
                // CURRENT_PRESET holds the selector's choice. Example: opened on BALANCED and
                // switched to another non-CUSTOM preset, that preset's values are applied over
                // whatever the sliders saved; switched to CUSTOM, nothing is applied and the
                // edited values stand.
                if (!currentPreset.equals(originalPreset)) {
                    PresetManager.Preset preset = PresetManager.fromString(currentPreset);
                    if (preset != PresetManager.Preset.CUSTOM) {
                        PresetManager.applyPreset(preset, config);
                    }
                } else {
                    // Preset unchanged: if detectPreset no longer reports the stored preset for
                    // the saved values, the stored name becomes CUSTOM, so the label follows the
                    // edits.
                    PresetManager.Preset detected = PresetManager.detectPreset(config);
                    if (detected != PresetManager.fromString(currentPreset)) {
                        config.setString(ConfigManager.CURRENT_PRESET, PresetManager.Preset.CUSTOM.name());
                    }
                }
                // Clamping comes after the preset logic so preset values and manual edits alike
                // end in range, unless developer mode is now on; flush then writes only if some
                // setter ran since the last save.
                config.enforceBounds();
                config.flush();
                // Hands the possibly changed interval to the running cleanup task; 300 is used
                // only if the key is missing or unparseable.
                MemoryCleanupTask.updateInterval(config.getInt(ConfigManager.MEMORY_CLEANUP_INTERVAL, 300));
            });
        
        ConfigEntryBuilder eb = builder.entryBuilder();
        
        ConfigCategory presetCat = builder.getOrCreateCategory(t("optimix.config.category.preset"));
        
        // Parsed into an enum because the selector needs a Preset value rather than its stored
        // name.
        PresetManager.Preset currentPreset = PresetManager.fromString(
            config.getString(ConfigManager.CURRENT_PRESET, PresetManager.Preset.BALANCED.name()));
        
        // Stores only the preset name; the values that preset stands for are applied in the saving
        // runnable.
        presetCat.addEntry(eb.startEnumSelector(t("optimix.config.preset"),
                PresetManager.Preset.class, currentPreset)
            .setDefaultValue(PresetManager.Preset.BALANCED)
            .setSaveConsumer(preset -> config.setString(ConfigManager.CURRENT_PRESET, preset.name()))
            .setTooltip(t("optimix.config.preset.tooltip"))
            .build());
        
        // Colored description lines only; they hold no value and save nothing.
        presetCat.addEntry(eb.startTextDescription(
            t("optimix.preset.extreme.desc").withStyle(ChatFormatting.RED)
        ).build());
        presetCat.addEntry(eb.startTextDescription(
            t("optimix.preset.balanced.desc").withStyle(ChatFormatting.GREEN)
        ).build());
        presetCat.addEntry(eb.startTextDescription(
            t("optimix.preset.conservative.desc").withStyle(ChatFormatting.AQUA)
        ).build());
        presetCat.addEntry(eb.startTextDescription(
            t("optimix.preset.custom.desc").withStyle(ChatFormatting.GRAY)
        ).build());
        
        presetCat.addEntry(eb.startTextDescription(
            t("optimix.config.preset.note").withStyle(ChatFormatting.YELLOW)
        ).build());
        
        ConfigCategory optCat = builder.getOrCreateCategory(t("optimix.config.category.optimization"));
        
        optCat.addEntry(eb.startTextDescription(
            t("optimix.config.subcategory.rendering").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
        ).build());
        
        // Defaults and slider bounds here mirror enforceBounds, e.g. the particle maximum slides
        // from 50 to 10000 and starts at the stored value, or at 500 when none is stored.
        addToggle(optCat, eb, "optimix.config.particle.enabled", ConfigManager.PARTICLE_LIMIT_ENABLED, true, config);
        addInt(optCat, eb, "optimix.config.particle.max", ConfigManager.PARTICLE_LIMIT_MAX, 500, 50, 10000, dev, config);
        addToggle(optCat, eb, "optimix.config.entity_culling.enabled", ConfigManager.ENTITY_CULLING_ENABLED, true, config);
        addInt(optCat, eb, "optimix.config.entity_culling.distance", ConfigManager.ENTITY_CULLING_DISTANCE, 64, 16, 256, dev, config);
        addToggle(optCat, eb, "optimix.config.animation.enabled", ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, true, config);
        addInt(optCat, eb, "optimix.config.animation.interval", ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL, 2, 0, 10, dev, config);
        addToggle(optCat, eb, "optimix.config.fps_stabilizer.enabled", ConfigManager.FPS_STABILIZER_ENABLED, true, config);
        addInt(optCat, eb, "optimix.config.fps_stabilizer.reduce_percent", ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, 20, 5, 50, dev, config);
        
        optCat.addEntry(eb.startTextDescription(
            t("optimix.config.subcategory.world").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
        ).build());
        
        addToggle(optCat, eb, "optimix.config.chunk_throttle.enabled", ConfigManager.CHUNK_THROTTLE_ENABLED, true, config);
        addInt(optCat, eb, "optimix.config.chunk_throttle.target_fps", ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 30, 10, 240, dev, config);
        addToggle(optCat, eb, "optimix.config.chunk_priority.enabled", ConfigManager.CHUNK_PRIORITY_ENABLED, true, config);
        addToggle(optCat, eb, "optimix.config.sound.enabled", ConfigManager.SOUND_UNLOAD_ENABLED, true, config);
        addInt(optCat, eb, "optimix.config.sound.distance", ConfigManager.SOUND_UNLOAD_DISTANCE, 32, 8, 128, dev, config);
        
        optCat.addEntry(eb.startTextDescription(
            t("optimix.config.subcategory.memory").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
        ).build());
        
        addToggle(optCat, eb, "optimix.config.memory.enabled", ConfigManager.MEMORY_CLEANUP_ENABLED, true, config);
        addInt(optCat, eb, "optimix.config.memory.interval", ConfigManager.MEMORY_CLEANUP_INTERVAL, 300, 30, 3600, dev, config);
        
        ConfigCategory stabilityCat = builder.getOrCreateCategory(t("optimix.config.category.stability"));
        addToggle(stabilityCat, eb, "optimix.config.watchdog.enabled", ConfigManager.GAME_WATCHDOG_ENABLED, true, config);
        
        // The first two tooltip lines are shared; developer mode adds a third noting that it is
        // active.
        Component[] watchdogTooltips;
        if (dev) {
            watchdogTooltips = new Component[]{
                t("optimix.config.watchdog.timeout.tooltip"),
                t("optimix.config.watchdog.timeout.warning").withStyle(ChatFormatting.RED),
                t("optimix.config.devmode.active").withStyle(ChatFormatting.GOLD)
            };
        } else {
            watchdogTooltips = new Component[]{
                t("optimix.config.watchdog.timeout.tooltip"),
                t("optimix.config.watchdog.timeout.warning").withStyle(ChatFormatting.RED)
            };
        }
        // Uses the tooltip-array variant because the watchdog timeout carries several tooltip
        // lines instead of the single "<key>.tooltip" line that addInt builds.
        addIntWithTooltips(stabilityCat, eb, "optimix.config.watchdog.timeout", ConfigManager.GAME_WATCHDOG_TIMEOUT, 30, 15, 300, dev, config, watchdogTooltips);
        
        ConfigCategory devCat = builder.getOrCreateCategory(t("optimix.config.category.developer"));
        // Starts from the dev flag read at build time; its save consumer writes DEVELOPER_MODE
        // before the saving runnable, so that runnable's enforceBounds already sees the new
        // setting.
        devCat.addEntry(eb.startBooleanToggle(t("optimix.config.devmode.enabled"), dev)
            .setDefaultValue(false)
            .setSaveConsumer(v -> config.setBoolean(ConfigManager.DEVELOPER_MODE, v))
            .setTooltip(t("optimix.config.devmode.enabled.tooltip"))
            .build());
        
        devCat.addEntry(eb.startTextDescription(
            t("optimix.config.devmode.warning").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
        ).build());
        
        devCat.addEntry(eb.startTextDescription(
            t("optimix.config.devmode.tutorial.title").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
        ).build());
        devCat.addEntry(eb.startTextDescription(
            t("optimix.config.devmode.tutorial.step1")
        ).build());
        devCat.addEntry(eb.startTextDescription(
            t("optimix.config.devmode.tutorial.step2")
        ).build());
        devCat.addEntry(eb.startTextDescription(
            t("optimix.config.devmode.tutorial.step3")
        ).build());
        devCat.addEntry(eb.startTextDescription(
            t("optimix.config.devmode.tutorial.step4")
        ).build());
        
        return builder.build();
    }
    
    private void addToggle(ConfigCategory cat, ConfigEntryBuilder eb,
                           String nameKey, String configKey, boolean def,
                           ConfigManager config) {
        // The tooltip key is the name key plus ".tooltip", e.g.
        // "optimix.config.memory.enabled.tooltip"; a stored value wins over def when present.
        cat.addEntry(eb.startBooleanToggle(t(nameKey), config.getBoolean(configKey, def))
            .setDefaultValue(def)
            .setSaveConsumer(v -> config.setBoolean(configKey, v))
            .setTooltip(t(nameKey + ".tooltip"))
            .build());
    }
    
    // Developer mode uses a free-form field instead of a bounded slider
    private void addInt(ConfigCategory cat, ConfigEntryBuilder eb,
                        String nameKey, String configKey,
                        int def, int min, int max, boolean dev,
                        ConfigManager config) {
        Component name = t(nameKey);
        Component tooltip = t(nameKey + ".tooltip");
        // Both branches save through the same consumer; only the slider limits input to [min,
        // max], while the field accepts any int.
        if (dev) {
            cat.addEntry(eb.startIntField(name, config.getInt(configKey, def))
                .setDefaultValue(def)
                .setSaveConsumer(v -> config.setInt(configKey, v))
                .setTooltip(tooltip)
                .build());
        } else {
            cat.addEntry(eb.startIntSlider(name, config.getInt(configKey, def), min, max)
                .setDefaultValue(def)
                .setSaveConsumer(v -> config.setInt(configKey, v))
                .setTooltip(tooltip)
                .build());
        }
    }
    
    private void addIntWithTooltips(ConfigCategory cat, ConfigEntryBuilder eb,
                        String nameKey, String configKey,
                        int def, int min, int max, boolean dev,
                        ConfigManager config,
                        Component... tooltips) {
        // Same as addInt, except the caller supplies every tooltip line, shown in the order given.
        Component name = t(nameKey);
        if (dev) {
            cat.addEntry(eb.startIntField(name, config.getInt(configKey, def))
                .setDefaultValue(def)
                .setSaveConsumer(v -> config.setInt(configKey, v))
                .setTooltip(tooltips)
                .build());
        } else {
            cat.addEntry(eb.startIntSlider(name, config.getInt(configKey, def), min, max)
                .setDefaultValue(def)
                .setSaveConsumer(v -> config.setInt(configKey, v))
                .setTooltip(tooltips)
                .build());
        }
    }
}
