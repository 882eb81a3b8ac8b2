/*
 * Drives server restarts from one shared static countdown. schedule() replaces any previous
 * countdown with a daemon thread that polls the wall clock every 200 ms and publishes whole
 * seconds left. It also queues warning broadcasts on a one-thread executor. When time runs out,
 * restart() announces, registers a shutdown hook that runs the configured restart command, and
 * queues a server stop. startTimeBasedScheduler() feeds schedule() from daily and weekly clock
 * entries.
 */
package net.jalberio;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RebootScheduler {
	public static final Logger LOGGER = LoggerFactory.getLogger(JalbeRio.MOD_ID);

	private static Thread currentThread;
	public static long remainingMillis = 0;
	/**
	 * One thread runs every warning broadcast in turn. restart() shuts it down, after which it
	 * accepts no new tasks.
	 */
	private static final java.util.concurrent.ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/** The warnings of the current countdown, so cancel() can drop them. */
	private static final List<java.util.concurrent.ScheduledFuture<?>> warnings = new java.util.concurrent.CopyOnWriteArrayList<>();
	

public static void schedule(MinecraftServer server, int seconds) {
    cancel(); // Остановить старый таймер

    // Example: seconds 300 puts the end 300000 ms ahead, and the multiplication by 1000L is done
    // in long. Because the end is fixed here and the loop recomputes from the clock, sleep jitter
    // does not shift the restart time.
    final long scheduledEndTime = System.currentTimeMillis() + seconds * 1000L;


    scheduleWarnings(server, seconds);

    currentThread = new Thread(() -> {
        try {
                        LOGGER.info("[JalbeRio] Перезапуск запланирован через " + seconds + " сек.");

            while (true) {
                long now = System.currentTimeMillis();
                remainingMillis = scheduledEndTime - now;

                if (remainingMillis <= 0) {
                    // restart() runs on this countdown thread, and the break keeps it to a single
                    // call.
                    restart(server);
                    break;
                }

                // Truncating division makes the counter read 0 for the last 999 ms: 1999 ms left
                // gives 1, and 999 ms gives 0. status and cancel depend on this.
                remainingSeconds = (int)(remainingMillis / 1000);
                Thread.sleep(200);
            }

        } catch (InterruptedException e) {
                        LOGGER.info("[JalbeRio] Таймер перезапуска был прерван.");
            LOGGER.info("[JalbeRio] Ошибка внутри schedule(): ", e);
            remainingSeconds = -1;
        }
    });

    currentThread.setDaemon(true);
    currentThread.start();
}
    private static void scheduleWarnings(MinecraftServer server, int delaySeconds) {
        List<Integer> warnTimes = ConfigManager.config.warnTimes;
        if (warnTimes == null || warnTimes.isEmpty()) return;

    for (int warnBefore : warnTimes) {
        // Example: delay 300 with warnTimes 60 and 600 queues the 60 warning after 240 s and skips
        // 600, whose delay would be negative. A warning equal to the delay fires at once.
        int warnDelay = delaySeconds - warnBefore;
        if (warnDelay >= 0) {
            warnings.add(scheduler.schedule(() -> {
                broadcast(server, "§3[JalbeRio]§6 Перезапуск через " + formatTime(warnBefore) + "!");
                playSoundToAll(server); // когда объявляем
            }, warnDelay, TimeUnit.SECONDS));
        }
    }
}
    private static void playSoundToAll(MinecraftServer server) {
    ConfigManager.Config cfg = ConfigManager.config;
    net.minecraft.class_2960 soundId = new net.minecraft.class_2960(cfg.soundEvent);
    float volume = cfg.soundVolume;
    float pitch = cfg.soundPitch;

    net.minecraft.class_3414 sound = net.minecraft.class_3414.method_47908(soundId);

    for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
        player.method_17356(sound, net.minecraft.class_3419.field_15250, volume, pitch);
    }
}

            private static String formatTime(int seconds) {
                if (seconds >= 3600) return (seconds / 3600) + " ч.";
                if (seconds >= 60) return (seconds / 60) + " мин.";
                return seconds + " сек.";
            }

    public static void startAuto(MinecraftServer server, int seconds) {
        LOGGER.info("[JalbeRio] startAuto() called with delay: " + seconds + " сек.");
        // A delay of zero or less only logs and starts nothing. The auto countdown is a single
        // schedule() call, not a repeating timer.
        if (seconds > 0) {
            schedule(server, seconds);
        }
    }

public static void cancel() {
    if (currentThread != null && currentThread.isAlive()) {
    LOGGER.info("[JalbeRio] cancel() called, interrupting thread");
        currentThread.interrupt();
    }
    // cancel(false) lets a warning already broadcasting finish but stops pending ones. Clearing
    // the list keeps futures of replaced countdowns from piling up.
    warnings.forEach(warning -> warning.cancel(false));
    warnings.clear();
    remainingSeconds = -1;
}

    public static int getRemainingSeconds() {
        return remainingSeconds;
    }
    public static int remainingSeconds = -1;

    private static void restart(MinecraftServer server) {
        broadcast(server, "§3[JalbeRio]§6 Перезапуск...");
        cancel();
        try {
            // Дождаться завершения текущего потока, если он ещё жив
            if (currentThread != null && currentThread.isAlive()) {
                currentThread.join(2000);
            }
        } catch (InterruptedException ignored) {
        }
        
// shutdownNow interrupts a running warning and discards queued ones. The executor is static, so it
// stays shut for the rest of the process.
scheduler.shutdownNow();
    // Регистрируем shutdown hook, чтобы запустить .bat после остановки сервера
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        try {
            String cmd = ConfigManager.config.restartCommand;
            new ProcessBuilder("cmd", "/c", cmd).start();
                    System.out.println("[JalbeRio] Запущен .bat файл для перезапуска.");
        } catch (IOException e) {
            System.err.println("[JalbeRio] Ошибка запуска .bat: " + e.getMessage());
        }
    }));

        // Завершаем работу сервера в безопасном режиме
        server.execute(() -> {
            				// Queued through execute, the stop runs on the server's own thread
            				// rather than on the countdown thread.
            				System.out.println("[JalbeRio] Остановка сервера через server.stop(false)");
            server.method_3747(false); // graceful stop без force killing
        });
    }
    /**
     * Every 10 s a daemon thread compares the current HH:mm with each entry's time minus
     * scheduledRestartDelaySeconds. On a match it calls schedule() with that delay, so the restart
     * lands near the configured time. Config is re-read each pass, and an interrupt is swallowed
     * so the loop keeps going.
     */
    public static void startTimeBasedScheduler(MinecraftServer server) {
    Thread schedulerThread = new Thread(() -> {

        // Keys are "daily:" plus the time or "weekly:" plus the whole entry. A matching minute is
        // checked about six times, and the set keeps each entry to one countdown per day.
        Set<String> alreadyTriggeredToday = new HashSet<>();
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");

        while (true) {
            try {
                LocalTime now = LocalTime.now();
                String currentTime = now.format(timeFormatter);
                String currentDay = LocalDate.now().getDayOfWeek().toString();

                // Daily restart
                ConfigManager.Config config = ConfigManager.config;
                int delaySeconds = config.scheduledRestartDelaySeconds;

                if (config.scheduledTimes != null) {
                    for (String scheduled : config.scheduledTimes) {
                        // A malformed time is skipped, so the other entries still fire.
                        LocalTime targetTime;
                        try {
                            targetTime = LocalTime.parse(scheduled);
                        } catch (DateTimeParseException e) {
                            continue;
                        }
                        // Example: "04:00" with delay 300 gives trigger "03:55". LocalTime wraps
                        // at midnight, so "00:02" with 300 gives "23:57".
                        LocalTime expectedTriggerTime = targetTime.minusSeconds(delaySeconds);
						String triggerTimeStr = expectedTriggerTime.format(timeFormatter);
                        if (currentTime.equals(triggerTimeStr) && !alreadyTriggeredToday.contains("daily:" + scheduled)) {
                                                        LOGGER.info("[JalbeRio] (DAILY) Запуск таймера в " + currentTime + " для рестарта в " + scheduled);
                            alreadyTriggeredToday.add("daily:" + scheduled);
                            schedule(server, delaySeconds);
                        }
                    }
                }

                // Weekly restart
                if (config.weeklySchedule != null) {
                    for (String entry : config.weeklySchedule) {
                        // Entries are "DAY HH:mm" split on one space, and anything not exactly two
                        // parts is skipped. The day must match DayOfWeek names such as MONDAY
                        // after uppercasing, and a malformed time is skipped.
                        String[] parts = entry.split(" ");
                        if (parts.length != 2) continue;

                        // Example: "monday 04:00" yields "MONDAY", which equals
                        // getDayOfWeek().toString() on Mondays. "MONDAY  04:00" with two spaces
                        // splits into three parts and is skipped.
                        String day = parts[0].toUpperCase();
                        String time = parts[1];

                        if (!currentDay.equals(day)) continue;

                        LocalTime targetTime;
                        try {
                            targetTime = LocalTime.parse(time);
                        } catch (DateTimeParseException e) {
                            continue;
                        }
                        LocalTime expectedTriggerTime = targetTime.minusSeconds(delaySeconds);
                        String triggerTimeStr = expectedTriggerTime.format(timeFormatter);

                        if (currentTime.equals(triggerTimeStr) && !alreadyTriggeredToday.contains("weekly:" + entry)) {
                                                        LOGGER.info("[JalbeRio] (WEEKLY) Запуск таймера в " + currentTime + " для рестарта в " + entry);
                            alreadyTriggeredToday.add("weekly:" + entry);
                            schedule(server, delaySeconds);
                        }
                    }
                }

                // Сброс таймхэш раз в сутки
                if (currentTime.equals("00:01")) {
                    // The set is cleared on each pass during the 00:01 minute, so every entry can
                    // fire again the next day.
                    alreadyTriggeredToday.clear();
                }

                // With a 10 s period, the countdown may start up to about 10 s into the trigger
                // minute, and the restart lands that much later.
                Thread.sleep(10000); // каждые 10 сек проверка

            } catch (InterruptedException ignored) {
            }
        }
    });
    schedulerThread.setDaemon(true);
    schedulerThread.start();
}
/**
 * Runs on whichever thread calls it, here the countdown thread or the warning executor.
 */
private static void broadcast(MinecraftServer server, String msg) {
    server.method_3760().method_43514(class_2561.method_43470(msg), false);
}
}
