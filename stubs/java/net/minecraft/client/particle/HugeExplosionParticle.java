// Stand-in for Minecraft's HugeExplosionParticle.
package net.minecraft.client.particle;

public class HugeExplosionParticle extends Particle {
}
