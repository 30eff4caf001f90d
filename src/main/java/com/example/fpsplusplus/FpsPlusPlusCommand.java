/*
 * Defines the client-side /optimix command and its handlers. Registration subscribes to the client
 * command callback, which later supplies the dispatcher that receives a tree of reload, cleanup,
 * status and three set subcommands. Each set handler writes one integer setting to the config
 * singleton, flushes it straight to disk and echoes the value in a translated chat message. Every
 * handler returns 1, Brigadier's success count.
 */
package com.example.fpsplusplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public class FpsPlusPlusCommand {
    
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register(FpsPlusPlusCommand::registerCommands);
    }
    
    private static void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher,
                                         CommandBuildContext registryAccess) {
        // Brigadier rejects out-of-range arguments before any handler runs, so target-fps accepts
        // 10 to 240 and watchdog-timeout 15 to 300, the same ranges enforceBounds applies; e.g.
        // "/optimix set target-fps 5" fails to parse and changes nothing.
        dispatcher.register(ClientCommands.literal("optimix")
                .then(ClientCommands.literal("reload")
                        .executes(FpsPlusPlusCommand::reloadConfig))
                .then(ClientCommands.literal("cleanup")
                        .executes(FpsPlusPlusCommand::forceCleanup))
                .then(ClientCommands.literal("status")
                        .executes(FpsPlusPlusCommand::showStatus))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.literal("particle-limit")
                                .then(ClientCommands.argument("value", IntegerArgumentType.integer(0, 10000))
                                        .executes(FpsPlusPlusCommand::setParticleLimit)))
                        .then(ClientCommands.literal("target-fps")
                                .then(ClientCommands.argument("value", IntegerArgumentType.integer(10, 240))
                                        .executes(FpsPlusPlusCommand::setTargetFps)))
                        .then(ClientCommands.literal("watchdog-timeout")
                                .then(ClientCommands.argument("value", IntegerArgumentType.integer(15, 300))
                                        .executes(FpsPlusPlusCommand::setWatchdogTimeout)))));
    }
    
    /**
     * Re-reads the files through reload, which discards in-memory changes that were never saved;
     * clamping and a possible rewrite happen inside loadConfig.
     */
    private static int reloadConfig(CommandContext<FabricClientCommandSource> context) {
        ConfigManager.getInstance().reload();
        context.getSource().sendFeedback(Component.translatable("optimix.command.reload.success"));
        return 1;
    }
    
    /**
     * Asks MemoryCleanupTask for an immediate cleanup, then confirms in chat.
     */
    private static int forceCleanup(CommandContext<FabricClientCommandSource> context) {
        MemoryCleanupTask.cleanupNow();
        context.getSource().sendFeedback(Component.translatable("optimix.command.cleanup.executed"));
        return 1;
    }
    
    /**
     * Both values come from the performance monitor and are formatted with one decimal place, so
     * 59.96 shows as "60.0".
     */
    private static int showStatus(CommandContext<FabricClientCommandSource> context) {
        PerformanceMonitor monitor = FpsPlusPlus.getInstance().getPerformanceMonitor();
        context.getSource().sendFeedback(Component.translatable("optimix.command.status.title"));
        context.getSource().sendFeedback(Component.translatable("optimix.command.status.current_fps", 
            String.format("%.1f", monitor.getCurrentFps())));
        context.getSource().sendFeedback(Component.translatable("optimix.command.status.average_fps", 
            String.format("%.1f", monitor.getAverageTps())));
        return 1;
    }
    
    /**
     * setInt only marks the config dirty, so flush is what writes the new value to disk right away
     * instead of waiting for a later save.
     */
    private static int setParticleLimit(CommandContext<FabricClientCommandSource> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.PARTICLE_LIMIT_MAX, value);
        ConfigManager.getInstance().flush();
        context.getSource().sendFeedback(Component.translatable("optimix.command.set.particle_limit", value));
        return 1;
    }
    
    /**
     * Same write-and-flush pattern as setParticleLimit, for the chunk throttle target.
     */
    private static int setTargetFps(CommandContext<FabricClientCommandSource> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, value);
        ConfigManager.getInstance().flush();
        context.getSource().sendFeedback(Component.translatable("optimix.command.set.target_fps", value));
        return 1;
    }
    
    /**
     * Same write-and-flush pattern, for the watchdog timeout.
     */
    private static int setWatchdogTimeout(CommandContext<FabricClientCommandSource> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, value);
        ConfigManager.getInstance().flush();
        context.getSource().sendFeedback(Component.translatable("optimix.command.set.watchdog_timeout", value));
        return 1;
    }
}
