// Stand-in for Fabric Loader: finds every fabric.mod.json on the class path and creates the entrypoints they name.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<JsonObject> mods = new ArrayList<>();
    private final List<ModContainer> containers = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = mod.get("id").getAsString();
                    mods.add(mod);
                    containers.add(() -> () -> id);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game folder is the working directory. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableList(containers);
    }

    public boolean isModLoaded(String id) {
        // Only mods with a fabric.mod.json on the class path count here; Fabric Loader also
        // reports built-in ids such as minecraft and java.
        return containers.stream().anyMatch(mod -> mod.getMetadata().getId().equals(id));
    }

    /** Creates the classes named under the key, through the game's class loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (String name : strings("entrypoints", key)) {
            try {
                // Each entry becomes a new instance through its no-argument constructor, whereas
                // Fabric also accepts Class::field and Class::method references.
                Class<?> cls = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                entrypoints.add(type.cast(cls.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return entrypoints;
    }

    /** The mixin configs of every mod, for the launcher. */
    public List<String> getMixinConfigs() {
        return strings(null, "mixins");
    }

    private List<String> strings(String group, String key) {
        List<String> values = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject holder = group == null ? mod : mod.getAsJsonObject(group);
            if (holder != null && holder.has(key)) {
                for (JsonElement value : holder.getAsJsonArray(key)) values.add(value.getAsString());
            }
        }
        return values;
    }
}
