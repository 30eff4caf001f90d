package com.example.fpsplusplus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 配置预设管理器
 * 提供"极限性能"/"均衡"/"保守"三种预设
 */
public class PresetManager {

    public enum Preset {
        EXTREME,      // 极限性能
        BALANCED,     // 均衡
        CONSERVATIVE, // 保守
        CUSTOM        // 自定义
    }

    private static final Map<String, Object> EXTREME = new LinkedHashMap<>();
    private static final Map<String, Object> BALANCED = new LinkedHashMap<>();
    private static final Map<String, Object> CONSERVATIVE = new LinkedHashMap<>();

    static {
        // 极限性能预设
        EXTREME.put("particle.limit.enabled", true);
        EXTREME.put("particle.limit.max", 200);
        EXTREME.put("entity.culling.enabled", true);
        EXTREME.put("entity.culling.distance", 32);
        EXTREME.put("chunk.throttle.enabled", true);
        EXTREME.put("chunk.throttle.target_fps", 60);
        EXTREME.put("animation.optimization.enabled", true);
        EXTREME.put("animation.optimization.interval", 4);
        EXTREME.put("sound.unload.enabled", true);
        EXTREME.put("sound.unload.distance", 16);
        EXTREME.put("memory.cleanup.enabled", true);
        EXTREME.put("memory.cleanup.interval", 120);
        EXTREME.put("fps.stabilizer.enabled", true);
        EXTREME.put("fps.stabilizer.reduce_percent", 40);
        EXTREME.put("chunk.priority.enabled", true);

        // 均衡预设
        BALANCED.put("particle.limit.enabled", true);
        BALANCED.put("particle.limit.max", 500);
        BALANCED.put("entity.culling.enabled", true);
        BALANCED.put("entity.culling.distance", 64);
        BALANCED.put("chunk.throttle.enabled", true);
        BALANCED.put("chunk.throttle.target_fps", 30);
        BALANCED.put("animation.optimization.enabled", true);
        BALANCED.put("animation.optimization.interval", 2);
        BALANCED.put("sound.unload.enabled", true);
        BALANCED.put("sound.unload.distance", 32);
        BALANCED.put("memory.cleanup.enabled", true);
        BALANCED.put("memory.cleanup.interval", 300);
        BALANCED.put("fps.stabilizer.enabled", true);
        BALANCED.put("fps.stabilizer.reduce_percent", 20);
        BALANCED.put("chunk.priority.enabled", true);

        // 保守预设
        CONSERVATIVE.put("particle.limit.enabled", true);
        CONSERVATIVE.put("particle.limit.max", 2000);
        CONSERVATIVE.put("entity.culling.enabled", false);
        CONSERVATIVE.put("entity.culling.distance", 128);
        CONSERVATIVE.put("chunk.throttle.enabled", false);
        CONSERVATIVE.put("chunk.throttle.target_fps", 20);
        CONSERVATIVE.put("animation.optimization.enabled", false);
        CONSERVATIVE.put("animation.optimization.interval", 1);
        CONSERVATIVE.put("sound.unload.enabled", false);
        CONSERVATIVE.put("sound.unload.distance", 64);
        CONSERVATIVE.put("memory.cleanup.enabled", true);
        CONSERVATIVE.put("memory.cleanup.interval", 600);
        CONSERVATIVE.put("fps.stabilizer.enabled", false);
        CONSERVATIVE.put("fps.stabilizer.reduce_percent", 10);
        CONSERVATIVE.put("chunk.priority.enabled", true);
    }

    /**
     * 应用预设到 ConfigManager
     */
    public static void applyPreset(Preset preset, ConfigManager config) {
        Map<String, Object> values;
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
            return Preset.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return Preset.CUSTOM;
        }
    }
}
