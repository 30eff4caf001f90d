/*
 * Once every 600 client packet-listener ticks, checks heap usage and requests a garbage collection
 * when usage is above 80% of the maximum heap. The counter advances only while the feature is
 * enabled.
 */
package com.example.fpsplusplus.mixin;

import com.example.fpsplusplus.ConfigManager;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class MemoryCacheCleanupMixin {
    @Unique private int optimix$tickCounter = 0;

    @Inject(method = "tick", at = @At("TAIL"))
    private void optimix$onTick(CallbackInfo ci) {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.getBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, true)) return;

        // 약 30초(600틱)마다 메모리 체크 및 정리 시도
        if (++optimix$tickCounter >= 600) {
            optimix$tickCounter = 0;
            
            Runtime runtime = Runtime.getRuntime();
            // Used is committed heap minus its free part. It is compared against the maximum heap,
            // not the committed size.
            long used = runtime.totalMemory() - runtime.freeMemory();
            long max = runtime.maxMemory();

            // 메모리 사용량이 80%를 넘으면 GC 유도
            if (used * 100 / max > 80) {
                // With max 4096 MB and used 3400 MB, 340000/4096 is 83 by integer division, so a
                // collection is requested; exactly 80 is not enough.
                System.gc();
            }
        }
    }
}
