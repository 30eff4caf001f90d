// Stand-in for the Minecraft client: the options, particle engine and connection, and the FPS the host reports.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final ClientPacketListener connection = new ClientPacketListener();
    /** Set by the host: the frames per second the renderer reports. */
    public volatile int fps = 60;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public int getFps() {
        return fps;
    }
}
