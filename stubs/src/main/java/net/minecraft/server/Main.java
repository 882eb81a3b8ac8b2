// Stand-in for the dedicated server's launcher with Fabric Loader: loads the mod's entrypoints,
// starts the server with the players named on the command line online, and reads console lines
// from standard input. The process ends when the server stops.
package net.minecraft.server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(args);
        Thread console = new Thread(() -> {
            Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
            while (in.hasNextLine()) server.command(in.nextLine());
        }, "Console");
        console.setDaemon(true);
        console.start();
        server.thread.join();
        System.exit(0);
    }

    public static MinecraftServer start(String... playerNames) throws Exception {
        try (Reader modJson = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonElement mod = JsonParser.parseReader(modJson);
            for (JsonElement entrypoint : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        MinecraftServer server = new MinecraftServer(playerNames);
        CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(server.dispatcher, null, null));
        server.thread.start();
        ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.onServerStarted(server));
        return server;
    }
}
