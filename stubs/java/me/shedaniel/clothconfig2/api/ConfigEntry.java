// Stand-in for Cloth Config's list entries: one class for every kind, with the value the screen edits.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class ConfigEntry<T> {
    public final Component name;
    /** toggle, slider, field, selector or text */
    public final String kind;
    public final T defaultValue;
    public final Component[] tooltip;
    public final Object[] choices;
    public final Integer min;
    public final Integer max;
    private final Function<String, T> parser;
    private final Consumer<T> saveConsumer;
    private T value;

    ConfigEntry(ConfigEntryBuilder.FieldBuilder<T> b) {
        this.name = b.name;
        this.kind = b.kind;
        this.value = b.value;
        this.defaultValue = b.defaultValue;
        this.tooltip = b.tooltip;
        this.choices = b.choices;
        this.min = b.min;
        this.max = b.max;
        this.parser = b.parser;
        this.saveConsumer = b.saveConsumer;
    }

    public T getValue() {
        return value;
    }

    /** Sets the value from typed text; a word that is not a value of this entry is refused. */
    public void setValue(String text) {
        if (parser == null) throw new IllegalArgumentException(kind + " entry has no value");
        value = parser.apply(text);
    }

    void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
