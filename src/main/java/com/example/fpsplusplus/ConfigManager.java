/*
 * Keeps the mod's settings as one shared set of string key/value pairs, merged from defaults
 * bundled on the classpath and the user's properties file in the loader's config directory. Typed
 * getters parse the stored text and fall back to the caller's default. Setters only change memory
 * and mark the set dirty, so saveConfig or flush must follow to persist them. Loading clamps
 * numeric settings into fixed ranges unless developer mode is on, and writes the file back when
 * something was clamped or no user file existed.
 */
package com.example.fpsplusplus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public class ConfigManager {
    
    /**
     * Volatile so a thread reading it outside the lock in getInstance sees a fully constructed,
     * already loaded manager.
     */
    private static volatile ConfigManager instance;
    private final Properties properties = new Properties();
    private final Path configPath;
    /**
     * Set by every setter, including the clamping in enforceBounds, and cleared only after a
     * successful write, so a failed save leaves it set for the next flush.
     */
    private volatile boolean dirty = false;
    
    public static final String PARTICLE_LIMIT_ENABLED = "particle.limit.enabled";
    public static final String PARTICLE_LIMIT_MAX = "particle.limit.max";
    public static final String ENTITY_CULLING_ENABLED = "entity.culling.enabled";
    public static final String ENTITY_CULLING_DISTANCE = "entity.culling.distance";
    public static final String CHUNK_THROTTLE_ENABLED = "chunk.throttle.enabled";
    public static final String CHUNK_THROTTLE_TARGET_FPS = "chunk.throttle.target_fps";
    public static final String ANIMATION_OPTIMIZATION_ENABLED = "animation.optimization.enabled";
    public static final String ANIMATION_OPTIMIZATION_INTERVAL = "animation.optimization.interval";
    public static final String SOUND_UNLOAD_ENABLED = "sound.unload.enabled";
    public static final String SOUND_UNLOAD_DISTANCE = "sound.unload.distance";
    public static final String MEMORY_CLEANUP_ENABLED = "memory.cleanup.enabled";
    public static final String MEMORY_CLEANUP_INTERVAL = "memory.cleanup.interval";
    public static final String FPS_STABILIZER_ENABLED = "fps.stabilizer.enabled";
    public static final String FPS_STABILIZER_REDUCE_PERCENT = "fps.stabilizer.reduce_percent";
    public static final String CHUNK_PRIORITY_ENABLED = "chunk.priority.enabled";
    public static final String GAME_WATCHDOG_ENABLED = "game.watchdog.enabled";
    public static final String GAME_WATCHDOG_TIMEOUT = "game.watchdog.timeout";
    public static final String DEVELOPER_MODE = "developer.mode";
    public static final String CURRENT_PRESET = "current.preset";
    
    private ConfigManager() {
        this.configPath = FabricLoader.getInstance().getConfigDir().resolve("optimix.properties");
        loadConfig();
    }
    
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Defaults load first and the user file second, so a key in both takes the user's value while
     * keys only in the defaults still appear. A missing resource or an unreadable file is logged
     * and skipped.
     */
    public synchronized void loadConfig() {
        try (InputStream is = getClass().getResourceAsStream("/optimix.properties")) {
            if (is != null) {
                properties.load(is);
            }
        } catch (IOException e) {
            FpsPlusPlus.LOGGER.warn("Failed to load default config", e);
        }
        
        if (Files.exists(configPath)) {
            try (InputStream is = Files.newInputStream(configPath)) {
                properties.load(is);
            } catch (IOException e) {
                FpsPlusPlus.LOGGER.warn("Failed to load user config", e);
            }
        }
        
        enforceBounds();
        
        // Example: particle.limit.max=20000 in the user file is clamped to 10000, which marks the
        // set dirty, so the corrected file is written; a first run with no user file writes the
        // merged defaults out.
        if (dirty || !Files.exists(configPath)) {
            saveConfig();
        }
    }
    
    /**
     * Creating the parent directories lets the first save work on a fresh install; store rewrites
     * the whole file, so comments written into it by hand are lost.
     */
    public synchronized void saveConfig() {
        try {
            Files.createDirectories(configPath.getParent());
            try (OutputStream os = Files.newOutputStream(configPath)) {
                properties.store(os, "OptiMix Configuration");
            }
            dirty = false;
        } catch (IOException e) {
            FpsPlusPlus.LOGGER.warn("Failed to save config", e);
        }
    }
    
    public synchronized void flush() {
        if (dirty) saveConfig();
    }
    
    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so any other stored text
     * reads as false, not as the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
    
    public void setBoolean(String key, boolean value) {
        properties.setProperty(key, String.valueOf(value));
        dirty = true;
    }
    
    /**
     * A missing key or text that is not a base-10 int, e.g. "12a", returns defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    public void setInt(String key, int value) {
        properties.setProperty(key, String.valueOf(value));
        dirty = true;
    }
    
    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
    
    public void setString(String key, String value) {
        properties.setProperty(key, value);
        dirty = true;
    }
    
    /**
     * Clearing first drops keys deleted from the user file, which would otherwise survive from the
     * previous load.
     */
    public synchronized void reload() {
        properties.clear();
        loadConfig();
    }
    
    public void enforceBounds() {
        // Developer mode allows values outside the normal ranges
        if (getBoolean(DEVELOPER_MODE, false)) {
            return;
        }
        
        enforceInt(PARTICLE_LIMIT_MAX, 50, 10000);
        enforceInt(ENTITY_CULLING_DISTANCE, 16, 256);
        enforceInt(CHUNK_THROTTLE_TARGET_FPS, 10, 240);
        enforceInt(ANIMATION_OPTIMIZATION_INTERVAL, 0, 10);
        enforceInt(SOUND_UNLOAD_DISTANCE, 8, 128);
        enforceInt(MEMORY_CLEANUP_INTERVAL, 30, 3600);
        enforceInt(FPS_STABILIZER_REDUCE_PERCENT, 5, 50);
        enforceInt(GAME_WATCHDOG_TIMEOUT, 15, 300);
    }
    
    /**
     * Reading with min as the fallback makes missing or unparseable values look in range, so they
     * are left as stored. A parsed value outside [min, max] is rewritten, e.g.
     * entity.culling.distance=8 becomes 16.
     */
    private void enforceInt(String key, int min, int max) {
        int value = getInt(key, min);
        if (value < min) {
            FpsPlusPlus.LOGGER.warn("Config {} = {} is below minimum {}, auto-corrected", key, value, min);
            setInt(key, min);
        } else if (value > max) {
            FpsPlusPlus.LOGGER.warn("Config {} = {} is above maximum {}, auto-corrected", key, value, max);
            setInt(key, max);
        }
    }
}
