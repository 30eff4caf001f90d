/*
 * Lowers the client render distance when FPS drops below the configured target and raises it back
 * one chunk at a time once FPS is well above it. onTick is meant to run every client tick, but it
 * only samples FPS on every 60th call. savedRenderDistance remembers the distance from before the
 * first cut, so restoring knows where to stop.
 */
package com.example.fpsplusplus;

import net.minecraft.client.Minecraft;

/**
 * 帧率稳定器
 * 当帧率低于目标值时，自动降低渲染距离以提升帧率，帧率恢复后逐步恢复
 */
public class FrameRateStabilizer {
    private int checkCounter = 0;
    /**
     * -1 means no cut is pending. It is set only on the first cut of a low-FPS spell and cleared
     * only when the distance is back at or above it.
     */
    private int savedRenderDistance = -1; // 保存的原始渲染距离

    public void onTick() {
        ConfigManager config = ConfigManager.getInstance();
        // When disabled, restoreDistance runs on every tick, so each tick raises the distance by
        // one step rather than putting it back all at once.
        if (!config.getBoolean(ConfigManager.FPS_STABILIZER_ENABLED, true)) {
            // 如果禁用了，恢复原始渲染距离
            restoreDistance();
            return;
        }

        checkCounter++;
        // 每60 tick 检测一次
        if (checkCounter < 60) return;
        checkCounter = 0;

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) return;

        int currentFps = client.getFps();
        int targetFps = config.getInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 30);
        int reducePercent = config.getInt(ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, 20);

        int currentDistance = client.options.renderDistance().get();

        // An FPS of 0 is ignored. FPS between the target and 1.5 times the target changes nothing,
        // which keeps the distance from swinging back and forth near the threshold.
        if (currentFps > 0 && currentFps < targetFps) {
            // 帧率不足，降低渲染距离
            if (savedRenderDistance < 0) {
                savedRenderDistance = currentDistance;
            }

            // Example: distance 12 at 20% gives 12*20/100 = 2, so the new distance is 10. Distance
            // 3 gives a reduction of max(1, 0) = 1 and a new distance of max(2, 2) = 2. At
            // distance 2 the new value equals the current one, so nothing is set.
            int reduction = Math.max(1, (currentDistance * reducePercent) / 100);
            int newDistance = Math.max(2, currentDistance - reduction);

            if (newDistance < currentDistance) {
                client.options.renderDistance().set(newDistance);
                FpsPlusPlus.LOGGER.debug("FrameRateStabilizer: render distance {} -> {} (fps={})",
                        currentDistance, newDistance, currentFps);
            }
        } else if (currentFps > targetFps * 1.5) {
            // 帧率充裕，逐步恢复渲染距离
            restoreDistance();
        }
    }

    private void restoreDistance() {
        if (savedRenderDistance > 0) {
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.options != null) {
                int current = client.options.renderDistance().get();
                if (current < savedRenderDistance) {
                    client.options.renderDistance().set(Math.min(savedRenderDistance, current + 1));
                } else {
                    // This also clears the saved value when the distance was raised past it by
                    // other means.
                    savedRenderDistance = -1;
                }
            }
        }
    }
}
