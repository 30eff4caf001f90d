// Stand-in for Minecraft's ParticleEngine: keeps the particles added and counts the ticks it ran.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleEngine {
    public final List<Particle> particles = new ArrayList<>();
    public int ticksRun;

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        ticksRun++;
    }
}
