// Stand-in for Minecraft's SmokeParticle.
package net.minecraft.client.particle;

public class SmokeParticle extends Particle {
}
