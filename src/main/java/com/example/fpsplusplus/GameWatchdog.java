/*
 * Ends the JVM when the game's tick callback stops arriving for longer than a configured timeout.
 * start creates a daemon single-thread scheduler that runs check once a second. onTick, called
 * from the main thread, stamps lastTickTime and arms the watchdog on its first call, so check does
 * nothing before the game has ticked. The enabled flag and the timeout are re-read on each check,
 * so config changes apply without a restart. stop shuts the scheduler down and disarms it, so
 * after a later start the watchdog waits again for a first tick.
 */
package com.example.fpsplusplus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 游戏未响应监视器
 * 启动一个守护线程，定时检查游戏主线程 tick 是否停滞。
 * 如果超过配置的阈值仍未收到 tick 且监视器已就绪，
 * 则强制结束进程。
 */
public class GameWatchdog {

    private static volatile ScheduledExecutorService scheduler;
    /**
     * Guards start against creating a second scheduler. It is set only after the task is scheduled
     * and cleared by stop.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    // 监视器是否已就绪：首个 tick 后才真正生效
    private static final AtomicBoolean armed = new AtomicBoolean(false);

    // 上次收到 tick 的时间戳
    private static final AtomicLong lastTickTime =
            new AtomicLong(Long.MAX_VALUE);

    // 非开发者模式下的最小超时秒数
    private static final int MIN_TIMEOUT_SECONDS = 15;

    private GameWatchdog() {
    }

    /**
     * 启动游戏监视器
     */
    public static void start() {
        if (running.get()) return;

        ConfigManager config = ConfigManager.getInstance();
        int checkInterval = 1;  // 每秒检测一次

        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "OptiMix Game Watchdog");
            t.setDaemon(true);
            return t;
        });

        // 初始化 tick 时间戳
        armed.set(false);
        lastTickTime.set(Long.MAX_VALUE);

        scheduler.scheduleAtFixedRate(
                GameWatchdog::check,
                checkInterval,
                checkInterval,
                TimeUnit.SECONDS
        );

        running.set(true);
        FpsPlusPlus.LOGGER.info(
                "游戏未响应监视器已启动，超时阈值: {} 秒（首个 tick 后生效）",
                config.getInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, 30)
        );
    }

    /**
     * Throwable is caught because a scheduleAtFixedRate task that throws gets no further runs,
     * which would silently end the watchdog.
     */
    private static void check() {
        try {
            // 监视器未武装时跳过（等待首个 tick）
            if (!armed.get()) {
                return;
            }

            ConfigManager config = ConfigManager.getInstance();
            if (!config.getBoolean(ConfigManager.GAME_WATCHDOG_ENABLED, true)) {
                return;  // 禁用时跳过检测
            }

            int configured = config.getInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, 30);
            int timeoutSeconds;
            // Example: a configured value of 5 gives 5 seconds in developer mode and 15 seconds
            // otherwise. A configured value of 30 gives 30 seconds in both modes.
            if (config.getBoolean(ConfigManager.DEVELOPER_MODE, false)) {
                // 开发者模式：使用配置值（最低 1 秒）
                timeoutSeconds = Math.max(1, configured);
            } else {
                // 非开发者模式：强制最低 15 秒
                timeoutSeconds = Math.max(MIN_TIMEOUT_SECONDS, configured);
            }

            long silentMs = System.currentTimeMillis() - lastTickTime.get();

            // Checks run once a second, so the halt comes up to about a second after the threshold
            // is crossed.
            if (silentMs >= timeoutSeconds * 1000L) {
                FpsPlusPlus.LOGGER.error(
                        "OptiMix 游戏监视器：游戏已无响应 {} 秒（阈值 {} 秒），强制结束进程",
                        silentMs / 1000.0, timeoutSeconds
                );
                // halt 不运行 shutdown hook
                Runtime.getRuntime().halt(1);
            }
        } catch (Throwable t) {
            FpsPlusPlus.LOGGER.warn("游戏监视器检测过程中发生异常", t);
        }
    }

    /**
     * 在游戏主线程的每个 tick 被调用
     * 更新时间戳并标记监视器已就绪（仅在首次调用时武装监视器）
     */
    public static void onTick() {
        // The timestamp is written before arming, so the first armed check sees a fresh time
        // instead of Long.MAX_VALUE.
        lastTickTime.set(System.currentTimeMillis());

        // 首次调用时武装监视器
        if (!armed.get()) {
            armed.set(true);
            FpsPlusPlus.LOGGER.info("游戏监视器已武装（检测到首个 tick）");
        }
    }

    /**
     * 停止游戏监视器
     */
    public static void stop() {
        ScheduledExecutorService s = scheduler;
        if (s != null) {
            s.shutdown();
            try {
                // Waits up to two seconds for a check already running to finish, then interrupts
                // the thread.
                if (!s.awaitTermination(2, TimeUnit.SECONDS)) {
                    s.shutdownNow();
                }
            } catch (InterruptedException e) {
                s.shutdownNow();
                Thread.currentThread().interrupt();
            }
            // These resets happen only when a scheduler existed, so calling stop without a start
            // changes nothing.
            scheduler = null;
            running.set(false);
            armed.set(false);
            FpsPlusPlus.LOGGER.info("游戏未响应监视器已停止");
        }
    }
}
