/*
 * Runs the built mod end to end. Each test starts a separate JVM with the launcher main class in a
 * fresh temporary game folder, pipes a script of console commands into it, and checks the merged
 * output and the exit code. start builds the class path from the folder holding the compiled
 * classes, the jars in that folder's sibling lib folder, and the game folder's mods jars, then
 * allows the process 60 seconds. info reads render distance, particle count and particle-tick
 * count from the nth status line, so a test can compare readings taken before and after simulated
 * ticks.
 */
package com.example.fpsplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program started as the README says, in a temporary game folder, with piped input. */
class GameRunTest {
    @TempDir
    Path game;

    /**
     * Holds the exit status and everything the process printed, including standard error.
     */
    private record Run(int exitCode, String output) { }

    private Run start(String input) throws Exception {
        Path classes = Path.of(FpsPlusPlus.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String classPath = String.join(File.pathSeparator, classes.toString(),
                classes.resolveSibling("lib").resolve("*").toString(), "mods/*");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "net.fabricmc.loader.impl.launch.knot.KnotClient")
                .directory(game.toFile()).redirectErrorStream(true).start();
        // The whole script is written before any output is read, and the stream is then closed, so
        // the process reaches end of input after the last line.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // This blocks until the process closes its output; waitFor then limits the remaining wait
        // to 60 seconds and puts the output in the failure message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return new Run(process.exitValue(), output);
    }

    private static int[] info(String output, int nth) {
        Matcher m = Pattern.compile("FPS (\\d+), render distance (\\d+), particles (\\d+), particle ticks (\\d+)").matcher(output);
        // The loop moves to match number nth+1: nth 0 gives the first status line and nth 2 gives
        // the third. If there are too few lines, the test fails.
        for (int i = 0; i <= nth; i++) assertTrue(m.find(), output);
        // Returns render distance, particles and particle ticks in that order; the FPS group is
        // dropped.
        return new int[] {Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
    }

    @Test
    void modStartsAndLimitsParticlesExceptPriorityKinds() throws Exception {
        Run run = start("particles 700 smoke\nparticles 10 explosion\nticks 25\nparticles 700 smoke\nquit\n");
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(run.output().contains("OptiMix v1.1.0 initializing"), run.output());
        assertTrue(run.output().contains("OptiMix initialized in"), run.output());
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. Both 700-smoke requests were capped at 500, even after 25 ticks.
        assertEquals(2, run.output().split("Particles taken: 500 of 700", -1).length - 1, run.output());
        // All 10 explosion particles are taken, because that kind is not subject to the limit.
        assertTrue(run.output().contains("Particles taken: 10 of 10"), run.output());
        assertTrue(Files.exists(game.resolve("config/optimix.properties")));
    }

    @Test
    void sodiumIsDetectedAndTurnsTheParticleLimitOff() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(game.resolve("mods/sodium.jar")))) {
            jar.putNextEntry(new ZipEntry("fabric.mod.json"));
            jar.write("{\"id\": \"sodium\"}".getBytes(StandardCharsets.UTF_8));
        }
        Run run = start("particles 700 smoke\nquit\n");
        assertTrue(run.output().contains("Detected compatible mod: sodium"), run.output());
        assertTrue(run.output().contains("Particles taken: 700 of 700"), run.output());
    }

    @Test
    void lowFpsLowersRenderDistanceAndSkipsParticleTicksUntilFpsRecoversOrTheStabilizerIsOff() throws Exception {
        Run run = start("info\nfps 10\nticks 130\ninfo\nfps 60\nticks 60\ninfo\n/optimix status\nfps 10\n"
                + "config\nset optimix.config.fps_stabilizer.enabled false\nsave\nticks 5\ninfo\nquit\n");
        // Each array holds render distance, particles and particle ticks. start is read before any
        // tick.
        int[] start = info(run.output(), 0);
        int[] low = info(run.output(), 1);
        int[] recovered = info(run.output(), 2);
        assertEquals(12, start[0]);
        assertEquals(8, low[0], run.output());
        // Over 130 ticks at 10 FPS, only 40 to 48 particle ticks ran, so the rest were skipped.
        assertTrue(low[2] - start[2] >= 40 && low[2] - start[2] <= 48, run.output());
        assertEquals(9, recovered[0], run.output());
        assertTrue(recovered[2] - low[2] >= 61, run.output());
        assertTrue(run.output().contains("Current FPS: 60.0"), run.output());
        assertTrue(Pattern.compile("Average FPS: [1-9]").matcher(run.output()).find(), run.output());
        // The fourth reading comes after the stabilizer is switched off and saved. It is back at
        // 12 even though FPS was last set to 10.
        assertEquals(12, info(run.output(), 3)[0], run.output());
    }

    @Test
    void watchdogEndsAHungGame() throws Exception {
        Files.createDirectories(game.resolve("config"));
        // developer.mode lets the file keep values outside the normal ranges, as OptiMixTest
        // checks, so the one-second timeout stands.
        Files.writeString(game.resolve("config/optimix.properties"), "developer.mode=true\ngame.watchdog.timeout=1\n");
        Run run = start("ticks 5\nhang 5\nquit\n");
        // Exit code 1 and the watchdog's message show that the watchdog ended the process; quit
        // alone gives 0, as the first test shows.
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("强制结束进程"), run.output());
    }
}
