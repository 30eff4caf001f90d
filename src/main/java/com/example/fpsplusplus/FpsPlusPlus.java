/*
 * Acts as the client entry point: it builds the shared services, hooks them onto the end of each
 * client tick and starts the background tasks. The constructor fetches the config singleton, which
 * loads the settings file, and creates the performance monitor and frame rate stabilizer.
 * onInitializeClient then wires the per-tick work, the /optimix command, a compatibility log and
 * the cleanup and watchdog tasks. Other classes reach these objects through the static instance.
 */
package com.example.fpsplusplus;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FpsPlusPlus implements ClientModInitializer {
    
    public static final String MOD_ID = "optimix";
    public static final String MOD_VERSION = "1.1.0";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    /**
     * Assigned in the constructor and null before one has run.
     */
    private static volatile FpsPlusPlus instance;
    
    private final ConfigManager configManager;
    private final PerformanceMonitor performanceMonitor;
    private final FrameRateStabilizer frameRateStabilizer;
    
    public FpsPlusPlus() {
        instance = this;
        this.configManager = ConfigManager.getInstance();
        this.performanceMonitor = new PerformanceMonitor();
        this.frameRateStabilizer = new FrameRateStabilizer();
    }
    
    public static FpsPlusPlus getInstance() {
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public PerformanceMonitor getPerformanceMonitor() {
        return performanceMonitor;
    }
    
    @Override
    public void onInitializeClient() {
        long start = System.currentTimeMillis();
        LOGGER.info("OptiMix v{} initializing", MOD_VERSION);
        
        // Runs after every client tick in this order: monitor sampling, then the stabilizer, then
        // the watchdog tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            performanceMonitor.tick();
            frameRateStabilizer.onTick();
            GameWatchdog.onTick();
        });
        
        // This only subscribes to the command callback; the command tree is built when the client
        // fires it.
        FpsPlusPlusCommand.register();
        checkCompatibility();
        MemoryCleanupTask.start();
        GameWatchdog.start();
        
        LOGGER.info("OptiMix initialized in {} ms", System.currentTimeMillis() - start);
    }
    
    /**
     * Only logs: it matches the installed mod ids against sixteen known ids and reports how many
     * were found, changing no setting.
     */
    private void checkCompatibility() {
        Set<String> modIds = new HashSet<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            modIds.add(mod.getMetadata().getId());
        }
        
        String[] compatTargets = {
            "sodium", "lithium", "krypton", "ferritecore", "entityculling",
            "memoryleakfix", "modernfix", "culllessleaves", "betterfps",
            "smoothboot", "starlight", "c2me", "hydrogen", "immediatelyfast",
            "moreculling", "fastchest"
        };
        
        int detected = 0;
        for (String id : compatTargets) {
            if (modIds.contains(id)) {
                LOGGER.info("Detected compatible mod: {}", id);
                detected++;
            }
        }
        
        if (detected > 0) {
            LOGGER.info("OptiMix will auto-adapt to {} compatible mod(s).", detected);
        }
    }
}
