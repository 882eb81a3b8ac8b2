// Stand-in for the game's dedicated server: a server thread that runs the tasks handed to it, the
// online players, the command dispatcher and a console. What reaches the console or a player is
// printed with who got it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class MinecraftServer {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final List<class_3222> players = new ArrayList<>();
    private final PlayerManager playerManager = new PlayerManager();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    public final Thread thread = new Thread(() -> {
        try {
            while (running) {
                Runnable task = tasks.poll(50, TimeUnit.MILLISECONDS);
                if (task != null) task.run();
            }
        } catch (InterruptedException ignored) {
        }
    }, "Server thread");

    public MinecraftServer(String... playerNames) {
        for (String name : playerNames) players.add(new class_3222(name));
    }

    public static void tell(String who, Object message) {
        System.out.println(who + " <- " + String.valueOf(message).replaceAll("§.", ""));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Ends the server thread once the current task is done. */
    public void method_3747(boolean waitForShutdown) {
        running = false;
    }

    public PlayerManager method_3760() {
        return playerManager;
    }

    /**
     * Runs a console line: "NAME: command" as that online player (level 0), anything else as the
     * console (level 4); a leading "/" is dropped.
     */
    public void command(String line) {
        String[] parts = line.split(": ", 2);
        class_2168 source = new class_2168(this, "Server", 4);
        for (class_3222 player : players) {
            if (parts.length == 2 && player.name.equals(parts[0])) {
                source = new class_2168(this, player.name, 0);
                line = parts[1];
            }
        }
        if (line.isBlank()) return;
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.method_9226(() -> class_2561.method_43470("error: " + e.getMessage()), false);
        }
    }

    public class PlayerManager {
        public List<class_3222> method_14571() {
            return players;
        }

        public void method_43514(class_2561 message, boolean overlay) {
            tell("Server", message);
            for (class_3222 player : players) tell(player.name, message);
        }
    }
}
