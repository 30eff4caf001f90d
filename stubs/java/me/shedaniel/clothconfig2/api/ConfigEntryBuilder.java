// Stand-in for Cloth Config's ConfigEntryBuilder and its field builders.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {

    public <E extends Enum<E>> FieldBuilder<E> startEnumSelector(Component name, Class<E> type, E value) {
        FieldBuilder<E> builder = new FieldBuilder<>(name, "selector", value, text -> Enum.valueOf(type, text.toUpperCase()));
        builder.choices = type.getEnumConstants();
        return builder;
    }

    public FieldBuilder<Void> startTextDescription(Component text) {
        return new FieldBuilder<>(text, "text", null, null);
    }

    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(name, "toggle", value, text -> {
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("Not true or false: " + text);
            return Boolean.parseBoolean(text);
        });
    }

    public FieldBuilder<Integer> startIntField(Component name, int value) {
        // Cloth's IntFieldBuilder offers setMin and setMax. This builder has no range, so any int
        // is accepted.
        return new FieldBuilder<>(name, "field", value, Integer::parseInt);
    }

    public FieldBuilder<Integer> startIntSlider(Component name, int value, int min, int max) {
        FieldBuilder<Integer> builder = new FieldBuilder<>(name, "slider", value, text -> {
            int v = Integer.parseInt(text);
            if (v < min || v > max) throw new IllegalArgumentException(v + " is outside " + min + ".." + max);
            return v;
        });
        builder.min = min;
        builder.max = max;
        return builder;
    }

    public static class FieldBuilder<T> {
        final Component name;
        final String kind;
        final T value;
        final Function<String, T> parser;
        T defaultValue;
        Consumer<T> saveConsumer;
        Component[] tooltip = new Component[0];
        Object[] choices;
        Integer min;
        Integer max;

        FieldBuilder(Component name, String kind, T value, Function<String, T> parser) {
            this.name = name;
            this.kind = kind;
            this.value = value;
            this.parser = parser;
        }

        public FieldBuilder<T> setDefaultValue(T defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
            this.saveConsumer = saveConsumer;
            return this;
        }

        public FieldBuilder<T> setTooltip(Component... tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public ConfigEntry<T> build() {
            return new ConfigEntry<>(this);
        }
    }
}
