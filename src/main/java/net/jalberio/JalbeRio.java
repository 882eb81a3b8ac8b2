/*
 * Fabric entry point that loads the configuration, registers the /jalberio command tree from
 * RebootCommand, and, once the server has started, hands the server to RebootScheduler. Two config
 * flags decide whether that means a fixed-delay countdown, a clock-based schedule, or both.
 */
package net.jalberio;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JalbeRio implements ModInitializer {
    public static final String MOD_ID = "jalberio";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        			System.out.println("[JalbeRio] Initialized");

        // This must run before the callbacks below fire, because the start handler dereferences
        // ConfigManager.config.
        ConfigManager.load();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            RebootCommand.register(dispatcher);
        });

        // Старт автоперезапуска
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The two flags are checked independently. With both on, a later clock trigger calls
            // schedule(), which cancels the running auto countdown and starts its own.
            if (ConfigManager.config.autoRestart) {
                RebootScheduler.startAuto(server, ConfigManager.config.autoRestartDelaySeconds);
            }
            if (ConfigManager.config.useScheduledRestart) {
                RebootScheduler.startTimeBasedScheduler(server);
            }
        });
    }
    private void registerCommand(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("jalberio")
                        .requires(source -> source.method_9259(4)) // Права администратора
                        .executes(context -> {
                            MinecraftServer server = context.getSource().method_9211();
                            context.getSource().method_9226(() -> class_2561.method_43470("§3[JalbeRio]§2 Перезагрузка сервера..."), false);
                            // Stopping on a separate thread lets the command return and its
                            // feedback reach the sender first. The stop follows about 2000 ms
                            // later, and an interrupt during the wait skips it.
                            new Thread(() -> {
                                try {
                                    Thread.sleep(2000);
                                    server.method_3747(true); // stop(true)
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }).start();
                            return 1;
                        })
        );
    }
}
