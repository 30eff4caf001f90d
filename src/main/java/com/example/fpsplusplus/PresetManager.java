/*
 * Holds three fixed tables of config values keyed by ConfigManager keys. applyPreset writes one
 * table into the config. detectPreset compares the config against the tables in turn and names the
 * first one that matches, or CUSTOM if none does. Only Boolean and Integer values are handled, and
 * applying and matching both skip any other type. LinkedHashMap keeps keys in insertion order for
 * both operations.
 */
package com.example.fpsplusplus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 配置预设管理器
 * 提供"极限性能"/"均衡"/"保守"三种预设
 */
public class PresetManager {

    /**
     * CUSTOM has no table. It is what detection returns when no table matches, and applying it
     * changes nothing.
     */
    public enum Preset {
        EXTREME,      // 极限性能
        BALANCED,     // 均衡
        CONSERVATIVE, // 保守
        CUSTOM        // 自定义
    }

    /**
     * Each table holds the same fifteen keys. Keys outside them, such as the watchdog and
     * developer-mode settings, are not touched by applyPreset and are ignored by detectPreset.
     */
    private static final Map<String, Object> EXTREME = new LinkedHashMap<>();
    private static final Map<String, Object> BALANCED = new LinkedHashMap<>();
    private static final Map<String, Object> CONSERVATIVE = new LinkedHashMap<>();

    static {
        // 极限性能预设
        EXTREME.put(ConfigManager.PARTICLE_LIMIT_ENABLED, true);
        EXTREME.put(ConfigManager.PARTICLE_LIMIT_MAX, 200);
        EXTREME.put(ConfigManager.ENTITY_CULLING_ENABLED, true);
        EXTREME.put(ConfigManager.ENTITY_CULLING_DISTANCE, 32);
        EXTREME.put(ConfigManager.CHUNK_THROTTLE_ENABLED, true);
        // FrameRateStabilizer uses this same target-FPS key as its threshold for cutting render
        // distance.
        EXTREME.put(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 60);
        EXTREME.put(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, true);
        EXTREME.put(ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL, 4);
        EXTREME.put(ConfigManager.SOUND_UNLOAD_ENABLED, true);
        EXTREME.put(ConfigManager.SOUND_UNLOAD_DISTANCE, 16);
        EXTREME.put(ConfigManager.MEMORY_CLEANUP_ENABLED, true);
        // Writing this interval does not reschedule a running MemoryCleanupTask, which reads it
        // only in start. It takes effect on a restart or through updateInterval.
        EXTREME.put(ConfigManager.MEMORY_CLEANUP_INTERVAL, 120);
        EXTREME.put(ConfigManager.FPS_STABILIZER_ENABLED, true);
        EXTREME.put(ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, 40);
        EXTREME.put(ConfigManager.CHUNK_PRIORITY_ENABLED, true);

        // 均衡预设
        BALANCED.put(ConfigManager.PARTICLE_LIMIT_ENABLED, true);
        BALANCED.put(ConfigManager.PARTICLE_LIMIT_MAX, 500);
        BALANCED.put(ConfigManager.ENTITY_CULLING_ENABLED, true);
        BALANCED.put(ConfigManager.ENTITY_CULLING_DISTANCE, 64);
        BALANCED.put(ConfigManager.CHUNK_THROTTLE_ENABLED, true);
        BALANCED.put(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 30);
        BALANCED.put(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, true);
        BALANCED.put(ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL, 2);
        BALANCED.put(ConfigManager.SOUND_UNLOAD_ENABLED, true);
        BALANCED.put(ConfigManager.SOUND_UNLOAD_DISTANCE, 32);
        BALANCED.put(ConfigManager.MEMORY_CLEANUP_ENABLED, true);
        BALANCED.put(ConfigManager.MEMORY_CLEANUP_INTERVAL, 300);
        BALANCED.put(ConfigManager.FPS_STABILIZER_ENABLED, true);
        BALANCED.put(ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, 20);
        BALANCED.put(ConfigManager.CHUNK_PRIORITY_ENABLED, true);

        // 保守预设
        CONSERVATIVE.put(ConfigManager.PARTICLE_LIMIT_ENABLED, true);
        CONSERVATIVE.put(ConfigManager.PARTICLE_LIMIT_MAX, 2000);
        CONSERVATIVE.put(ConfigManager.ENTITY_CULLING_ENABLED, false);
        CONSERVATIVE.put(ConfigManager.ENTITY_CULLING_DISTANCE, 128);
        CONSERVATIVE.put(ConfigManager.CHUNK_THROTTLE_ENABLED, false);
        CONSERVATIVE.put(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 20);
        CONSERVATIVE.put(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, false);
        CONSERVATIVE.put(ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL, 1);
        CONSERVATIVE.put(ConfigManager.SOUND_UNLOAD_ENABLED, false);
        CONSERVATIVE.put(ConfigManager.SOUND_UNLOAD_DISTANCE, 64);
        CONSERVATIVE.put(ConfigManager.MEMORY_CLEANUP_ENABLED, true);
        CONSERVATIVE.put(ConfigManager.MEMORY_CLEANUP_INTERVAL, 600);
        CONSERVATIVE.put(ConfigManager.FPS_STABILIZER_ENABLED, false);
        CONSERVATIVE.put(ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, 10);
        // CHUNK_PRIORITY_ENABLED is true in all three tables, so it never tells the presets apart.
        CONSERVATIVE.put(ConfigManager.CHUNK_PRIORITY_ENABLED, true);
    }

    /**
     * 应用预设到 ConfigManager
     */
    public static void applyPreset(Preset preset, ConfigManager config) {
        Map<String, Object> values;
        // A null preset throws NullPointerException from this switch.
        switch (preset) {
            case EXTREME:
                values = EXTREME;
                break;
            case BALANCED:
                values = BALANCED;
                break;
            case CONSERVATIVE:
                values = CONSERVATIVE;
                break;
            default:
                return; // CUSTOM 不改变
        }

        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                config.setBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                config.setInt(key, (Integer) value);
            }
        }
    }

    /**
     * 检测当前配置匹配哪个预设
     */
    public static Preset detectPreset(ConfigManager config) {
        // The order would only matter if two tables could match. PARTICLE_LIMIT_MAX differs across
        // them (200, 500, 2000), so at most one can.
        if (matchesPreset(EXTREME, config)) return Preset.EXTREME;
        if (matchesPreset(BALANCED, config)) return Preset.BALANCED;
        if (matchesPreset(CONSERVATIVE, config)) return Preset.CONSERVATIVE;
        return Preset.CUSTOM;
    }

    private static boolean matchesPreset(Map<String, Object> preset, ConfigManager config) {
        for (Map.Entry<String, Object> entry : preset.entrySet()) {
            String key = entry.getKey();
            Object expected = entry.getValue();
            if (expected instanceof Boolean) {
                // A missing key reads as false or 0, so a config lacking a Boolean key can still
                // match a table that expects false for it.
                if (config.getBoolean(key, false) != (Boolean) expected) return false;
            } else if (expected instanceof Integer) {
                if (config.getInt(key, 0) != (Integer) expected) return false;
            }
        }
        return true;
    }

    /**
     * 从字符串名称快速获取预设
     */
    public static Preset fromString(String name) {
        try {
            // Matching ignores case, so "balanced" gives BALANCED. A null name or an unknown name
            // such as "fast" throws, and the catch turns that into CUSTOM.
            return Preset.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return Preset.CUSTOM;
        }
    }
}
