// Stand-in for Fabric Loader's ClientModInitializer entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
