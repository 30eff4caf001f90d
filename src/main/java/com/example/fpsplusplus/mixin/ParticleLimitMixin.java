/*
 * Caps the particles the engine accepts in fixed one-second windows by cancelling add calls once
 * the configured count is reached. Particles whose class name marks them as priority are still
 * admitted. The whole limit is bypassed when Sodium is loaded or the setting is off, and then
 * calls are neither counted nor cancelled.
 */
package com.example.fpsplusplus.mixin;

import com.example.fpsplusplus.ConfigManager;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public class ParticleLimitMixin {
    private static final String SODIUM_ID = "sodium";
    private static final long RESET_INTERVAL_MS = 1000;

    @Unique private int optimix$particleCount = 0;
    /**
     * Starting at 0 makes the first add call open a new window.
     */
    @Unique private long optimix$lastResetTime = 0;

    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true)
    private void optimix$onAddParticle(Particle particle, CallbackInfo ci) {
        if (optimix$skipLimit()) return;

        long now = System.currentTimeMillis();
        // The window is fixed, not sliding: the count clears only once a full second has passed
        // since the last reset.
        if (now - optimix$lastResetTime >= RESET_INTERVAL_MS) {
            optimix$particleCount = 0;
            optimix$lastResetTime = now;
        }

        ConfigManager config = ConfigManager.getInstance();
        int maxParticles = config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 500);

        // 중요한 파티클은 무시하고 그 외 잡다한 파티클만 제한
        if (optimix$particleCount >= maxParticles && !optimix$isPriorityParticle(particle)) {
            // A maximum of 0 rejects every non-priority particle.
            ci.cancel();
            return;
        }

        // Priority particles admitted past the cap are counted too, so the count can exceed the
        // maximum.
        optimix$particleCount++;
    }

    @Unique
    private boolean optimix$skipLimit() {
        if (FabricLoader.getInstance().isModLoaded(SODIUM_ID)) return true;
        return !ConfigManager.getInstance().getBoolean(ConfigManager.PARTICLE_LIMIT_ENABLED, true);
    }

    @Unique
    private boolean optimix$isPriorityParticle(Particle particle) {
        // 폭발, 포털, 엔더드래곤 등 중요한 파티클은 스폰 유지
        String className = particle.getClass().getSimpleName().toLowerCase();
        // Matching uses substrings of the lowercased simple class name. An anonymous class has an
        // empty simple name and never matches.
        return className.contains("explosion") || className.contains("explode") || 
               className.contains("portal") || className.contains("dragon") || 
               className.contains("wither") || className.contains("death") ||
               className.contains("campfire") || className.contains("totem");
    }
}
