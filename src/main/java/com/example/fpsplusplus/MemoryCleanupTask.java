/*
 * Requests a JVM garbage collection on a daemon thread at an interval read from config when start
 * runs. safeCleanup re-reads the enabled flag on every run, so disabling it stops the GC calls
 * while the scheduler keeps running. cleanupNow adds a single extra run, updateInterval replaces
 * the periodic schedule, and stop tears everything down. cleanupNow and updateInterval only
 * schedule work while a live scheduler exists.
 */
package com.example.fpsplusplus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 内存缓存清理任务
 * 定期触发 GC
 */
public class MemoryCleanupTask {

    private static volatile ScheduledExecutorService scheduler;
    /**
     * Kept so that updateInterval can cancel the current periodic schedule before replacing it.
     */
    private static volatile ScheduledFuture<?> taskFuture;

    private MemoryCleanupTask() {}

    public static void start() {
        // A non-null scheduler means the task has started. stop sets it back to null so start can
        // run again.
        if (scheduler != null) return;

        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "OptiMix Memory Cleanup");
            t.setDaemon(true);
            return t;
        });

        // The interval serves as both the first delay and the period, so a value of 300 gives the
        // first GC five minutes after start. A value of zero or less makes scheduleAtFixedRate
        // throw IllegalArgumentException.
        int interval = ConfigManager.getInstance().getInt(ConfigManager.MEMORY_CLEANUP_INTERVAL, 300);
        taskFuture = scheduler.scheduleAtFixedRate(
                MemoryCleanupTask::safeCleanup,
                interval, interval, TimeUnit.SECONDS
        );

        FpsPlusPlus.LOGGER.info("内存缓存清理任务已启动，间隔: {} 秒", interval);
    }

    private static void safeCleanup() {
        try {
            ConfigManager config = ConfigManager.getInstance();
            if (!config.getBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, true)) {
                return;
            }
            System.gc();
            FpsPlusPlus.LOGGER.debug("内存缓存清理完成");
        } catch (Throwable t) {
            FpsPlusPlus.LOGGER.warn("内存清理过程中发生错误", t);
        }
    }

    public static void cleanupNow() {
        ScheduledExecutorService s = scheduler;
        if (s != null && !s.isShutdown()) {
            // The submitted run uses the same single thread as the scheduled runs, so the two
            // never overlap.
            s.submit(MemoryCleanupTask::safeCleanup);
        }
    }

    public static void updateInterval(int seconds) {
        if (taskFuture != null) {
            // cancel(false) lets a run already in progress finish. If there is no live scheduler,
            // the old schedule is still cancelled and nothing replaces it.
            taskFuture.cancel(false);
        }
        ScheduledExecutorService s = scheduler;
        if (s != null && !s.isShutdown()) {
            taskFuture = s.scheduleAtFixedRate(
                    MemoryCleanupTask::safeCleanup,
                    seconds, seconds, TimeUnit.SECONDS
            );
            FpsPlusPlus.LOGGER.info("内存清理间隔已更新为: {} 秒", seconds);
        }
    }

    public static void stop() {
        ScheduledExecutorService s = scheduler;
        if (s != null) {
            s.shutdown();
            try {
                if (!s.awaitTermination(2, TimeUnit.SECONDS)) {
                    s.shutdownNow();
                }
            } catch (InterruptedException e) {
                s.shutdownNow();
                Thread.currentThread().interrupt();
            }
            scheduler = null;
            taskFuture = null;
            FpsPlusPlus.LOGGER.info("内存缓存清理任务已停止");
        }
    }
}
