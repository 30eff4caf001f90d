// Stand-in for Fabric Loader's launcher: weaves every mod's mixins into the game's classes and starts the client.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import net.fabricmc.loader.api.FabricLoader;

public final class KnotClient {
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.",
        "org.slf4j.", "net.fabricmc.loader.", "net.fabricmc.api.", KnotClient.class.getPackageName() + "."
    };

    static ClassLoader gameLoader;

    /**
     * Unlike Fabric Loader's launcher, this main does no game or mod discovery. Classes come from
     * the class path, and the game's main class is fixed.
     */
    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();
        FabricLoader.getInstance().getMixinConfigs().forEach(Mixins::addConfiguration);
        MixinServiceKnot.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);

        gameLoader = new GameClassLoader(MixinServiceKnot.transformerFactory.createTransformer());
        Thread.currentThread().setContextClassLoader(gameLoader);
        gameLoader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    static byte[] classBytes(String internalName) throws IOException {
        try (InputStream in = KnotClient.class.getClassLoader().getResourceAsStream(internalName + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Defines the game's and the mods' classes itself, after Mixin's transformer has seen their bytes. */
    private static final class GameClassLoader extends ClassLoader {
        static {
            registerAsParallelCapable();
        }

        private final IMixinTransformer transformer;

        GameClassLoader(IMixinTransformer transformer) {
            super(KnotClient.class.getClassLoader());
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String prefix : PARENT_PACKAGES) {
                if (name.startsWith(prefix)) return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> cls = findLoadedClass(name);
                if (cls == null) {
                    byte[] bytes;
                    try {
                        bytes = classBytes(name.replace('.', '/'));
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (bytes == null) return super.loadClass(name, resolve);
                    bytes = transformer.transformClassBytes(name, name, bytes);
                    // Classes get the default protection domain with no code source. Fabric's Knot
                    // instead gives each class the code source of the jar or folder it came from.
                    cls = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) resolveClass(cls);
                return cls;
            }
        }
    }
}
