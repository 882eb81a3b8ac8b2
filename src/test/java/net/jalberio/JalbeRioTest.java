/*
 * Runs the mod end to end in the stub server: one in-process server with Steve online is started
 * once, console lines are typed at it, and standard output is captured and searched, since the
 * stub prints each message as "who <- text". Each test starts and ends with no countdown and a
 * fresh default Config. Timing is checked by polling RebootScheduler.getRemainingSeconds. Restart
 * and stop end the JVM, so those tests start a separate java process through launch.
 */
package net.jalberio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the mod once in the server stand-in, with Steve online, and types commands at it. The
 * restart and stop end the process, so those run the launcher as a process of its own.
 */
class JalbeRioTest {
    static final Path CONFIG = Path.of("config", "jalberio.json");
    /**
     * Holds everything printed since the last reset, including lines from countdown threads, not
     * only those from the last command.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // Deleted before startup so the mod writes the default file that the config test then
        // reads.
        Files.deleteIfExists(CONFIG);
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = Main.start("Steve");
    }

    @BeforeEach
    @AfterEach
    void reset() {
        // Runs before and after each test, so a countdown or config change cannot reach the next
        // one.
        RebootScheduler.cancel();
        ConfigManager.config = new ConfigManager.Config();
    }

    static String type(String line) {
        // server.command runs on the calling thread, so the returned text covers what the command
        // printed before it returned.
        out.reset();
        server.command(line);
        return output();
    }

    static String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    static void waitFor(String text) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 seconds, and fails with the whole output as the
        // message.
        for (int i = 0; i < 50 && !output().contains(text); i++) Thread.sleep(100);
        assertTrue(output().contains(text), output());
    }

    static void awaitCountdown(int seconds) throws InterruptedException {
        // Waits up to 5 seconds for a countdown to exist, then accepts a remaining time less than
        // 5 seconds below the target; for 600, values 596 to 600 pass.
        for (int i = 0; i < 50 && RebootScheduler.getRemainingSeconds() <= 0; i++) Thread.sleep(100);
        Thread.sleep(300);
        int remaining = RebootScheduler.getRemainingSeconds();
        assertTrue(remaining > seconds - 5 && remaining <= seconds, "remaining " + remaining);
    }

    @Test
    void loadsTheConfigFileAndWritesTheDefaultsWhenMissing() throws Exception {
        assertTrue(Files.readString(CONFIG).contains("\"restartCommand\": \"start.bat\""));

        // The file leaves out scheduledRestartDelaySeconds, so the next check proves that a
        // missing field keeps its default of 300.
        Files.writeString(CONFIG, "{\"useScheduledRestart\": true, \"weeklySchedule\": [\"SUNDAY 04:00\"]}");
        ConfigManager.load();
        assertEquals(300, ConfigManager.config.scheduledRestartDelaySeconds);
        assertTrue(type("jalberio status").contains("по дням недели: SUNDAY 04:00"), output());
        Files.delete(CONFIG);
    }

    @Test
    void intimeStartsACountdownThatANewOneReplaces() throws Exception {
        assertTrue(type("jalberio intime 3600").contains("Перезапуск запланирован через 3600 секунд."));
        awaitCountdown(3600);
        // The stub drops the leading slash; a remaining time near 1800 rather than 3600 shows that
        // the new countdown replaced the old one.
        type("/jalberio intime 1800");
        awaitCountdown(1800);
    }

    @Test
    void warningsReachEveryPlayerWithTheSoundAndSkipTimesAboveTheDelay() throws Exception {
        // 60 is above the 30-second delay, so no 60-second warning, shown as 1 minute, may appear.
        ConfigManager.config.warnTimes = List.of(60, 30);
        // No namespace is given; the expected line shows minecraft: added in front.
        ConfigManager.config.soundEvent = "entity.player.levelup";
        ConfigManager.config.soundVolume = 0.5f;
        ConfigManager.config.soundPitch = 2;
        type("jalberio intime 30");
        waitFor("Steve <- sound minecraft:entity.player.levelup (master, volume 0.5, pitch 2.0)");
        assertTrue(output().contains("Steve <- [JalbeRio] Перезапуск через 30 сек.!"));
        assertFalse(output().contains("1 мин."));
    }

    @Test
    void statusAnswersEveryPlayerForEachKindOfSchedule() throws Exception {
        // The "Steve: " prefix runs the command as Steve at level 0, and his reply prints as
        // "Steve <- ".
        assertTrue(type("Steve: jalberio status").contains("Steve <- [JalbeRio] Перезапуск не запланирован."));

        ConfigManager.config.useScheduledRestart = true;
        ConfigManager.config.scheduledTimes = List.of("04:00", "16:00");
        ConfigManager.config.weeklySchedule = List.of("SUNDAY 05:00");
        assertTrue(type("Steve: jalberio status").contains(
                "по расписанию: по времени дня: 04:00, 16:00; по дням недели: SUNDAY 05:00"), output());

        ConfigManager.config.autoRestart = true;
        // 7199 seconds is expected to show as 1 hour, so hours appear whole and rounded down.
        ConfigManager.config.autoRestartDelaySeconds = 7199;
        assertTrue(type("Steve: jalberio status").contains("(каждые 1 ч.). Ожидается запуск таймера."), output());

        type("jalberio intime 600");
        awaitCountdown(600);
        // The prefix 59 allows for the few seconds lost since 600 was set, such as 598.
        assertTrue(type("Steve: jalberio status").contains("До перезапуска осталось 59"), output());
    }

    @Test
    void cancelStopsTheCountdownAndItsWarningsOrSaysThereIsNone() throws Exception {
        // With one warning at 5 seconds and an 8-second countdown, the warning would come 3
        // seconds after the start.
        ConfigManager.config.warnTimes = List.of(5);
        type("jalberio intime 8");
        awaitCountdown(8);
        assertTrue(type("jalberio cancel").contains("Запланированный перезапуск отменён."));
        assertEquals(-1, RebootScheduler.getRemainingSeconds());
        assertTrue(type("jalberio cancel").contains("Нет активного перезапуска для отмены."));
        // 3.5 seconds outlasts the 3 seconds after which the cancelled warning would have fired.
        Thread.sleep(3500);
        assertFalse(output().contains("Перезапуск через"), output());
    }

    @Test
    void autoRestartStartsACountdownWhenTheServerStarts() throws Exception {
        ConfigManager.config.autoRestart = true;
        // A delay of 0 starts no countdown, which the -1 below shows.
        ConfigManager.config.autoRestartDelaySeconds = 0;
        // Invoking the event again re-runs the mod's start listener on the same server.
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.onServerStarted(server));
        Thread.sleep(300);
        assertEquals(-1, RebootScheduler.getRemainingSeconds());

        ConfigManager.config.autoRestartDelaySeconds = 900;
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.onServerStarted(server));
        awaitCountdown(900);
    }

    @Test
    void scheduledRestartStartsACountdownAtTheTriggerMinute() throws Exception {
        while (LocalTime.now().getSecond() > 55) Thread.sleep(500);
        // The wait above keeps the minute from changing during setup: at 10:15:30, restartTime is
        // 10:17, and 10:17 less the 120-second delay is 10:15, the minute the listener must see.
        String restartTime = LocalTime.now().plusSeconds(120).format(DateTimeFormatter.ofPattern("HH:mm"));
        ConfigManager.config.useScheduledRestart = true;
        ConfigManager.config.scheduledRestartDelaySeconds = 120;
        ConfigManager.config.scheduledTimes = List.of(restartTime);
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.onServerStarted(server));
        awaitCountdown(120);

        RebootScheduler.cancel();
        ConfigManager.Config weekly = new ConfigManager.Config();
        weekly.useScheduledRestart = true;
        weekly.scheduledRestartDelaySeconds = 120;
        // A day with no time comes first and today's day is lowercase, yet a countdown is
        // expected, so neither stops the matching entry from firing.
        weekly.weeklySchedule = List.of("SUNDAY", LocalDate.now().getDayOfWeek().toString().toLowerCase() + " " + restartTime);
        ConfigManager.config = weekly;
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.onServerStarted(server));
        awaitCountdown(120);
    }

    @Test
    void playersAreRefusedAdminCommandsAndSecondsOutOfRangeStartNothing() {
        for (String command : List.of("intime 30", "cancel", "stop")) {
            // Each admin command is refused to a level-0 player, and the stub reports it as
            // unknown or not permitted.
            assertTrue(type("Steve: jalberio " + command).contains("Steve <- error: Unknown command or no permission"), output());
        }
        assertTrue(type("jalberio intime 4").contains("error: Number must be from 5 to 3600, found 4"));
        assertTrue(type("jalberio intime 3601").contains("error: Number must be from 5 to 3600, found 3601"));
        assertEquals(-1, RebootScheduler.getRemainingSeconds());
    }

    /** Runs the launcher in a folder of its own with that config and console input, until it ends. */
    static String launch(String name, String config, String input) throws Exception {
        Path folder = Files.createDirectories(Path.of(name, "config")).getParent();
        Files.writeString(folder.resolve(CONFIG), config);
        // Uses the same Java and class path as the tests, running the stub launcher with Steve
        // online.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", "Steve");
        // Puts the stubs folder under basedir first on PATH, so a command run by the restart finds
        // programs there first; the colon separator is the Unix form.
        builder.environment().put("PATH", Path.of(System.getProperty("basedir"), "stubs") + ":" + System.getenv("PATH"));
        Process process = builder.directory(folder.toFile()).redirectErrorStream(true)
                .redirectOutput(folder.resolve("out.txt").toFile()).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing input ends the console reader; the process ends only when a command stops the
        // server.
        process.getOutputStream().close();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the server did not stop");
        return Files.readString(folder.resolve("out.txt"));
    }

    @Test
    void restartWarnsStopsTheServerAndRunsTheRestartCommand() throws Exception {
        // The marker lands in the restart folder, the child process's working directory, where the
        // relative redirect in restartCommand writes it.
        Path marker = Path.of("restart", "restarted.txt");
        Files.deleteIfExists(marker);
        String output = launch("restart", "{\"warnTimes\": [5], \"restartCommand\": \"echo restarted > restarted.txt\"}",
                "jalberio intime 5\n");
        assertTrue(output.contains("Steve <- [JalbeRio] Перезапуск через 5 сек.!"), output);
        assertTrue(output.contains("Steve <- sound minecraft:block.note_block.pling"), output);
        assertTrue(output.contains("Steve <- [JalbeRio] Перезапуск..."), output);
        // The restart command can finish after the server process ends, so this polls for up to 5
        // seconds.
        for (int i = 0; i < 50 && !Files.exists(marker); i++) Thread.sleep(100);
        assertEquals("restarted", Files.readString(marker).trim());
    }

    @Test
    void stopBroadcastsAndEndsTheServer() throws Exception {
        String output = launch("stop", "{}", "jalberio stop\n");
        assertTrue(output.contains("Steve <- [JalbeRio] Сервер останавливается..."), output);
    }
}
