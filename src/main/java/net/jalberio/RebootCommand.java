/*
 * Builds one /jalberio command tree whose four subcommands turn into calls on RebootScheduler or
 * on the server. intime starts a countdown, and status reads the shared counter and config to pick
 * one of five replies. cancel stops a positive countdown, and stop shuts the server down directly
 * without the scheduler. intime, stop and cancel carry the method_9259(4) requirement while status
 * does not, and every handler returns 1.
 */
package net.jalberio;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public class RebootCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("jalberio")
                        .requires(source -> true)
                        .then(class_2170.method_9247("intime")
                                .requires(source -> source.method_9259(4)) // Только админ
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(5, 3600))
                                        .executes(ctx -> {
                                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                            // schedule() cancels any earlier countdown first, so a
                                            // second intime replaces the first rather than adding
                                            // to it.
                                            RebootScheduler.schedule(ctx.getSource().method_9211(), seconds);
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§6 Перезапуск запланирован через " + seconds + " секунд."), false);
                                            return 1;
                                        })))
                        .then(class_2170.method_9247("status")
                                .requires(source -> true) // Доступно всем
                                .executes(ctx -> {
                                    // The counter is positive while a timer runs, 0 during the
                                    // final second, and -1 before any timer, after cancel() or
                                    // after an interrupted timer.
                                    int remaining = RebootScheduler.getRemainingSeconds();
                                    // Branch order matters: a live countdown is reported first
                                    // even when the clock schedule started it. The config messages
                                    // only appear when the counter is not positive.
                                    if (remaining > 0) {
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§6 До перезапуска осталось " + remaining + " секунд."), false);
                                    } else if (RebootScheduler.getRemainingSeconds() == 0 && ConfigManager.config.autoRestart) {
                                        // если автоперезапуск включен, и таймер завис на 0
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§6 Перезапуск происходит прямо сейчас..."), false);
                                    } else if (ConfigManager.config.autoRestart) { 
                                        // если активен автоматический режим, но таймер ещё не стартовал
                                        int autoDelay = ConfigManager.config.autoRestartDelaySeconds;
                                        // Worked example: with autoRestartDelaySeconds 5400,
                                        // formatTime gives "1 ч.", dropping the remaining half
                                        // hour.
                                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                "§3[JalbeRio]§6 Автоматический перезапуск включён (каждые "
                                                        + formatTime(autoDelay) + "). Ожидается запуск таймера."), false);
                                    } else if (ConfigManager.config.useScheduledRestart) {
                                        // If both schedule lists are null or empty,
                                        // getScheduleInfo returns an empty string and the message
                                        // ends right after the prefix.
                                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                "§3[JalbeRio]§6 Перезапуск будет происходить по расписанию: §3" + getScheduleInfo()), false);
                                    } else {
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§6 Перезапуск не запланирован."), false);
                                    }
                                    return 1;
                                }))
                        .then(class_2170.method_9247("stop")
                                .requires(source -> source.method_9259(4))
                                .executes(ctx -> {
                                    MinecraftServer server = ctx.getSource().method_9211();
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§6 Остановка сервера по команде /jalberio stop..."), false);
                                    // Unlike intime, this path never goes through RebootScheduler,
                                    // so it adds no shutdown hook and does not cancel a countdown
                                    // that is still running.
                                    stopServer(server);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("cancel")
                                .requires(source -> source.method_9259(4)) // Только админ
                                .executes(ctx -> {
                                    // Only a positive counter counts as active. During the final
                                    // second the counter is 0, so the countdown cannot be
                                    // cancelled and the reply says nothing is active.
                                    if (RebootScheduler.getRemainingSeconds() > 0) {
                                        RebootScheduler.cancel();
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§6 Запланированный перезапуск отменён."), false);
                                    } else {
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§6 Нет активного перезапуска для отмены."), false);
                                    }
                                    return 1;
                                }))
        );
    }
    /**
     * Returns whole units only, truncated by integer division: 3600 gives "1 ч.", 90 gives "1
     * мин.", 59 gives "59 сек.". It matches the formatter in RebootScheduler.
     */
    private static String formatTime(int seconds) {
    if (seconds >= 3600) return (seconds / 3600) + " ч.";
    if (seconds >= 60) return (seconds / 60) + " мин.";
    return seconds + " сек.";
}
/**
 * Joins the daily times and weekly entries from the live config as written, without parsing them.
 * The "; " separator is added only when both lists have entries.
 */
private static String getScheduleInfo() {
    ConfigManager.Config cfg = ConfigManager.config;
    StringBuilder sb = new StringBuilder();

    if (cfg.scheduledTimes != null && !cfg.scheduledTimes.isEmpty()) {
        sb.append("по времени дня: ").append(String.join(", ", cfg.scheduledTimes));
    }

    if (cfg.weeklySchedule != null && !cfg.weeklySchedule.isEmpty()) {
        if (!sb.isEmpty()) sb.append("; ");
        sb.append("по дням недели: ").append(String.join(", ", cfg.weeklySchedule));
    }

    return sb.toString();
}
    private static void stopServer(MinecraftServer server) {
    // The announcement goes out at once on the calling thread, before the stop itself is queued.
    server.method_3760().method_43514(class_2561.method_43470("§3[JalbeRio]§6 Сервер останавливается..."), false);
    // The stop is queued onto the server's own thread through execute rather than run inside the
    // command handler.
    server.execute(() -> {
        				System.out.println("[JalbeRio] Остановка сервера через server.stop(true)");
        // Остановка сервера и JVM-процесса
        server.method_3747(false);

        // Дополнительно: убиваем весь процесс через некоторое время
        new Thread(() -> {
            try {
                Thread.sleep(5000); // короткая задержка на завершение
                        				System.out.println("[JalbeRio] Принудительное завершение процесса через System.exit(0)");
                // System.exit runs any registered shutdown hooks and ends the JVM even if the stop
                // queued above has not finished within the 5000 ms.
                System.exit(0); // жёсткое выключение JVM
            } catch (InterruptedException ignored) {}
        }).start();
    });
}
}
