// Stand-in for Minecraft's MutableComponent: a translation key resolved through the mods' en_us.json files.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        // The formats are dropped here, while Minecraft sets them on the component's style.
        return this;
    }

    @Override
    public String getString() {
        String text = language().get(key);
        // Arguments go through String.format here, not Minecraft's own %s parsing of translatable
        // text.
        return text == null ? key : String.format(text, args);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                // Only en_us is read here, whereas Minecraft loads the chosen game language over
                // en_us.
                String path = "/assets/" + mod.getMetadata().getId() + "/lang/en_us.json";
                try (InputStream in = MutableComponent.class.getResourceAsStream(path)) {
                    if (in == null) continue;
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
