// Stand-in for the Minecraft client's main loop: starts the mods, ticks 20 times a second and takes typed lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ClothConfigScreen;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntry;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.HugeExplosionParticle;
import net.minecraft.client.particle.SmokeParticle;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Main {
    private static final Minecraft CLIENT = Minecraft.getInstance();
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static ClothConfigScreen screen;

    public static void main(String[] args) throws Exception {
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        // Registration runs once here with an empty build context; Fabric API fires it when the
        // client joins a world, with that world's registries.
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new CommandBuildContext() { });

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "Input");
        reader.setDaemon(true);
        reader.start();

        int waitTicks = 0;
        // A late tick is not made up: after a long hang the loop resumes at one tick per 50 ms,
        // whereas Minecraft's timer runs up to ten missed ticks per frame.
        while (true) {
            long start = System.nanoTime();
            CLIENT.particleEngine.tick();
            CLIENT.connection.tick();
            // Only the end-of-tick event fires here; in the game Fabric API also fires
            // START_CLIENT_TICK before each tick.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
            if (waitTicks > 0) {
                waitTicks--;
            } else {
                String line = lines.poll();
                if (line != null && !line.isEmpty()) {
                    try {
                        waitTicks = run(line);
                    } catch (IllegalArgumentException e) {
                        System.out.println("Error: " + e.getMessage());
                    } catch (IndexOutOfBoundsException e) {
                        System.out.println("Error: missing value in '" + line + "'");
                    }
                }
            }
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
    }

    /** Runs one typed line; returns how many ticks pass before the next line is taken. */
    private static int run(String line) throws Exception {
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) {
            try {
                // Unknown commands print an error here; in the game, Fabric passes commands it
                // cannot parse on to the server.
                DISPATCHER.execute(line.substring(1), message -> System.out.println(message.getString()));
            } catch (CommandSyntaxException e) {
                System.out.println("Error: " + e.getMessage());
            }
            return 0;
        }
        switch (w[0]) {
            case "fps" -> CLIENT.fps = Integer.parseInt(w[1]);
            case "particles" -> {
                int before = CLIENT.particleEngine.particles.size();
                int count = Integer.parseInt(w[1]);
                for (int i = 0; i < count; i++) {
                    switch (w[2]) {
                        case "smoke" -> CLIENT.particleEngine.add(new SmokeParticle());
                        case "explosion" -> CLIENT.particleEngine.add(new HugeExplosionParticle());
                        default -> throw new IllegalArgumentException("Unknown particle: " + w[2]);
                    }
                }
                System.out.println("Particles taken: " + (CLIENT.particleEngine.particles.size() - before) + " of " + count);
            }
            case "ticks" -> {
                return Integer.parseInt(w[1]);
            }
            case "hang" -> Thread.sleep(Long.parseLong(w[1]) * 1000);
            case "info" -> System.out.println("FPS " + CLIENT.getFps()
                    + ", render distance " + CLIENT.options.renderDistance().get()
                    + ", particles " + CLIENT.particleEngine.particles.size()
                    + ", particle ticks " + CLIENT.particleEngine.ticksRun);
            case "config" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    screen = (ClothConfigScreen) api.getModConfigScreenFactory().create(null);
                }
                printScreen();
            }
            case "set" -> entry(w[1]).setValue(w[2]);
            case "save" -> {
                openScreen().save();
                screen = null;
                System.out.println("Saved");
            }
            case "quit" -> System.exit(0);
            default -> throw new IllegalArgumentException("Unknown input: " + w[0]);
        }
        return 0;
    }

    private static ClothConfigScreen openScreen() {
        if (screen == null) throw new IllegalArgumentException("No config screen is open");
        return screen;
    }

    private static ConfigEntry<?> entry(String key) {
        for (ConfigCategory category : openScreen().categories) {
            for (ConfigEntry<?> entry : category.entries) {
                if (((MutableComponent) entry.name).getKey().equals(key)) return entry;
            }
        }
        throw new IllegalArgumentException("No entry " + key);
    }

    private static void printScreen() {
        System.out.println("Screen: " + screen.title.getString());
        for (ConfigCategory category : screen.categories) {
            System.out.println("[" + category.name.getString() + "]");
            for (ConfigEntry<?> entry : category.entries) {
                String kind = entry.kind;
                if (entry.min != null) kind += " " + entry.min + ".." + entry.max;
                if (entry.choices != null) kind += " " + Arrays.toString(entry.choices);
                System.out.println("  " + ((MutableComponent) entry.name).getKey() + " \"" + entry.name.getString() + "\" "
                        + kind + (entry.kind.equals("text") ? "" : " = " + entry.getValue() + " (default " + entry.defaultValue + ")"));
                for (Component tip : entry.tooltip) System.out.println("    tooltip: " + tip.getString());
            }
        }
    }
}
