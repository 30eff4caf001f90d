/*
 * Counts calls to tick to work out ticks per second, and reads the client's FPS on request. TPS is
 * recomputed once at least a second has passed since the last window, and each new value is folded
 * into a running average.
 */
package com.example.fpsplusplus;

import net.minecraft.client.Minecraft;

/**
 * 性能监控器
 */
public class PerformanceMonitor {
    private int tickCount = 0;
    private long lastTickTime = System.currentTimeMillis();
    private double currentTps = 0;
    private double averageTps = 0;

    public void tick() {
        tickCount++;
        long now = System.currentTimeMillis();
        if (now - lastTickTime >= 1000) {
            // Example: 22 ticks over 1100 ms gives 22 * 1000 / 1100 = 20.0.
            currentTps = tickCount * 1000.0 / (now - lastTickTime);
            // 指数移动平均
            averageTps = averageTps * 0.7 + currentTps * 0.3;
            tickCount = 0;
            lastTickTime = now;
        }
    }

    public double getCurrentFps() {
        return Minecraft.getInstance() == null ? 0 :
                Minecraft.getInstance().getFps();
    }

    public double getCurrentTps() {
        return currentTps;
    }

    public double getAverageTps() {
        return averageTps;
    }

    public boolean needsThrottle(int targetFps) {
        return getCurrentFps() < targetFps;
    }
}
