/*
 * Skips particle-engine ticks while the frame rate is under a configured target. The tick is
 * cancelled at its head for a run of ticks, then one tick is let through. The skip counter belongs
 * to each ParticleEngine instance and carries over between ticks.
 */
package com.example.fpsplusplus.mixin;

import com.example.fpsplusplus.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public class AnimationFrameOptimizationMixin {
    /**
     * Counts ticks cancelled since the last one that ran. It is not reset when the FPS recovers.
     */
    @Unique private int optimix$skipCount = 0;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void optimix$onTick(CallbackInfo ci) {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.getBoolean(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, true)) return;

        Minecraft client = Minecraft.getInstance();
        if (client == null) return;

        int currentFps = client.getFps();
        int targetFps = config.getInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 30);
        int interval = config.getInt(ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL, 2);

        // A zero FPS reading, or an interval of zero or less, disables skipping.
        if (currentFps > 0 && currentFps < targetFps && interval > 0) {
            // 스킵 카운터를 이용해 고정 간격으로 파티클 업데이트 생략
            if (optimix$skipCount < interval) {
                // With interval 2, ticks at counts 0 and 1 are cancelled, and at 2 the counter
                // resets and the tick runs, so one tick in three proceeds.
                optimix$skipCount++;
                ci.cancel(); // 렌더링 사이의 중간 틱들은 스킵하여 부하 감소
            } else {
                optimix$skipCount = 0;
            }
        }
    }
}
