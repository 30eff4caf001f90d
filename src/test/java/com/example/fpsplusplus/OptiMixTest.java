/*
 * Exercises the mod's configuration, commands and config screen inside the test JVM, with no
 * mixins applied. startMod runs once: it wipes the config folder, initializes the mod, and
 * registers its client commands into one shared dispatcher. Before every test, defaults deletes
 * the config file and reloads, which rebuilds the file from the bundled defaults. Each test then
 * drives the mod either through command, which records every feedback line, or through the Cloth
 * screen built by ModMenuIntegration. It checks the properties file the mod writes.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.shedaniel.clothconfig2.api.ClothConfigScreen;
import me.shedaniel.clothconfig2.api.ConfigEntry;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.MutableComponent;

/** The jobs that run without the woven mixins, in-process; the working directory is the game folder. */
class OptiMixTest {
    /**
     * The path is relative to the working directory, which is the game folder. It is made absolute
     * once, when the class loads.
     */
    private static final Path CONFIG = Path.of("config", "optimix.properties").toAbsolutePath();
    /**
     * Shared by all tests. The commands are registered into it once, in startMod.
     */
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    /**
     * This is a new list for each test, because JUnit creates a fresh instance per test method by
     * default.
     */
    private final List<String> feedback = new ArrayList<>();

    @BeforeAll
    static void startMod() throws IOException {
        if (Files.exists(CONFIG.getParent())) {
            try (Stream<Path> files = Files.walk(CONFIG.getParent())) {
                // Reverse order deletes files before the folders that contain them, so the config
                // folder itself goes last.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // As the client starts it; no tick is sent, so the watchdog stays unarmed.
        new FpsPlusPlus().onInitializeClient();
        // Calls every registered client command listener with this dispatcher. The build context
        // passed is null.
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null);
    }

    @BeforeEach
    void defaults() throws IOException {
        Files.deleteIfExists(CONFIG);
        ConfigManager.getInstance().reload();
    }

    private void command(String input) throws CommandSyntaxException {
        // The lambda acts as the command source: each sendFeedback call adds the message text to
        // feedback. Parse and range errors surface as CommandSyntaxException.
        DISPATCHER.execute(input, message -> feedback.add(message.getString()));
    }

    private static Properties file() throws IOException {
        Properties properties = new Properties();
        try (var in = Files.newInputStream(CONFIG)) {
            properties.load(in);
        }
        return properties;
    }

    private static void writeFile(String text) throws IOException {
        Files.writeString(CONFIG, text);
        ConfigManager.getInstance().reload();
    }

    private static long gcCount() {
        return ManagementFactory.getGarbageCollectorMXBeans().stream()
                .mapToLong(GarbageCollectorMXBean::getCollectionCount).sum();
    }

    private static boolean gcSince(long before, long millis) throws InterruptedException {
        // Polls every 50 ms until the count rises above before or millis have passed. The sleep
        // runs after each check, so the first check happens at once.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (gcCount() > before) return true;
        }
        return false;
    }

    private static ClothConfigScreen screen() {
        return (ClothConfigScreen) new ModMenuIntegration().getModConfigScreenFactory().create(null);
    }

    private static ConfigEntry<?> entry(ClothConfigScreen screen, String key) {
        // Searches every category for the entry whose name has this translation key. A name that
        // is not a MutableComponent fails the cast, and a missing key throws
        // NoSuchElementException.
        return screen.categories.stream().flatMap(c -> c.entries.stream())
                .filter(e -> ((MutableComponent) e.name).getKey().equals(key)).findFirst().orElseThrow();
    }

    @Test
    void configFileIsCreatedFromBundledDefaultsAndCorrectedUnlessDeveloperMode() throws IOException {
        assertEquals("500", file().getProperty("particle.limit.max"));
        assertEquals("BALANCED", file().getProperty("current.preset"));

        // 5 is below the allowed range and is raised to 50. 99999 for the cleanup interval is cut
        // to 3600, and that value is written back to the file.
        writeFile("particle.limit.max=5\nmemory.cleanup.interval=99999\n");
        assertEquals(50, ConfigManager.getInstance().getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertEquals("3600", file().getProperty("memory.cleanup.interval"));

        // With developer.mode on, the same out-of-range value is kept both in memory and in the
        // file.
        writeFile("developer.mode=true\nparticle.limit.max=5\n");
        assertEquals(5, ConfigManager.getInstance().getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertEquals("5", file().getProperty("particle.limit.max"));
    }

    @Test
    void reloadCommandReadsTheEditedFile() throws Exception {
        // The file is written without a reload, so only the command can load 1234.
        Files.writeString(CONFIG, "particle.limit.max=1234\n");
        command("optimix reload");
        assertEquals(List.of("OptiMix configuration reloaded"), feedback);
        assertEquals(1234, ConfigManager.getInstance().getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
    }

    @Test
    void cleanupCommandCollectsGarbageOnTheCleanupThread() throws Exception {
        long before = gcCount();
        command("optimix cleanup");
        assertEquals(List.of("Memory cleanup started"), feedback);
        // The collection may run on another thread after the command returns, so the count is
        // polled for up to 3 seconds.
        assertTrue(gcSince(before, 3000));
    }

    @Test
    void statusCommandShowsTheClientsFps() throws Exception {
        // Only the current FPS is set directly. With no ticks sent, the average reads 0.0.
        Minecraft.getInstance().fps = 42;
        command("optimix status");
        assertEquals(List.of("=== OptiMix Status ===", "Current FPS: 42.0", "Average FPS: 0.0"), feedback);
    }

    @Test
    void setCommandsSaveRangeCheckedValues() throws Exception {
        command("optimix set particle-limit 800");
        command("optimix set target-fps 60");
        command("optimix set watchdog-timeout 45");
        assertEquals(List.of("Particle limit set to 800", "Target FPS set to 60", "Watchdog timeout set to 45 seconds"), feedback);
        Properties saved = file();
        assertEquals("800", saved.getProperty("particle.limit.max"));
        assertEquals("60", saved.getProperty("chunk.throttle.target_fps"));
        assertEquals("45", saved.getProperty("game.watchdog.timeout"));

        // 14 is below the accepted range, fast is not an integer, and set alone lacks its
        // arguments. Each of these throws before anything is saved, so the file keeps 45.
        assertThrows(CommandSyntaxException.class, () -> command("optimix set watchdog-timeout 14"));
        assertThrows(CommandSyntaxException.class, () -> command("optimix set target-fps fast"));
        assertThrows(CommandSyntaxException.class, () -> command("optimix set"));
        assertEquals("45", file().getProperty("game.watchdog.timeout"));
    }

    @Test
    void screenAppliesANewlyChosenPreset() throws IOException {
        ClothConfigScreen screen = screen();
        // This sets both a new preset and a manual value. The preset's values win on save, so 700
        // is replaced by 200.
        entry(screen, "optimix.config.preset").setValue("EXTREME");
        entry(screen, "optimix.config.particle.max").setValue("700");
        screen.save();
        Properties saved = file();
        assertEquals("EXTREME", saved.getProperty("current.preset"));
        assertEquals("200", saved.getProperty("particle.limit.max"));
        assertEquals("40", saved.getProperty("fps.stabilizer.reduce_percent"));
    }

    @Test
    void screenTurnsAManualEditIntoCustom() throws IOException {
        ClothConfigScreen screen = screen();
        // Only a manual value changes here, so the preset becomes CUSTOM and 700 is kept.
        entry(screen, "optimix.config.particle.max").setValue("700");
        screen.save();
        assertEquals("CUSTOM", file().getProperty("current.preset"));
        assertEquals("700", file().getProperty("particle.limit.max"));

        screen = screen();
        entry(screen, "optimix.config.preset").setValue("CONSERVATIVE");
        screen.save();
        assertEquals("2000", file().getProperty("particle.limit.max"));
        // The saved values match CONSERVATIVE, so detectPreset maps them back to that preset.
        assertEquals(PresetManager.Preset.CONSERVATIVE, PresetManager.detectPreset(ConfigManager.getInstance()));
    }

    @Test
    void developerScreenTakesFreeValuesAndReschedulesCleanup() throws Exception {
        writeFile("developer.mode=true\n");
        ClothConfigScreen screen = screen();
        ConfigEntry<?> timeout = entry(screen, "optimix.config.watchdog.timeout");
        // In developer mode the timeout is a free int field with three tooltip lines. With
        // developer mode off it becomes a slider with two, as checked at the end.
        assertEquals("field", timeout.kind);
        assertEquals(3, timeout.tooltip.length);
        timeout.setValue("2");
        // A cleanup interval of 1 makes the rescheduled task collect garbage within the 3-second
        // wait below.
        entry(screen, "optimix.config.memory.interval").setValue("1");
        long before = gcCount();
        screen.save();
        assertEquals("2", file().getProperty("game.watchdog.timeout"));
        assertTrue(gcSince(before, 3000));
        // Sets the cleanup schedule back to 300 so the short interval does not keep running
        // through later tests in this process.
        MemoryCleanupTask.updateInterval(300);

        writeFile("developer.mode=false\n");
        screen = screen();
        assertEquals("slider", entry(screen, "optimix.config.watchdog.timeout").kind);
        assertEquals(2, entry(screen, "optimix.config.watchdog.timeout").tooltip.length);
    }
}
