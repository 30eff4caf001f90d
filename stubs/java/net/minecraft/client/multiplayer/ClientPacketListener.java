// Stand-in for Minecraft's ClientPacketListener (the connection's tick).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    /**
     * Does nothing here, unlike Minecraft's connection tick.
     */
    public void tick() {
    }
}
