/*
 * Keeps the mod's settings in one static Config that load() swaps for a new object parsed by Gson,
 * so code reading ConfigManager.config sees the file's values only after load() has run.
 */
package net.jalberio;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Settings from config/jalberio.json in the server's working folder. A missing file is written
 * with the defaults, and a field the file leaves out keeps its default.
 */
public class ConfigManager {
    private static final Path FILE = Path.of("config", "jalberio.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static Config config = new Config();

    public static void load() {
        try {
            if (Files.exists(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    // Replaces the whole object rather than merging into it, so values set on
                    // config in memory before a reload are lost.
                    config = GSON.fromJson(reader, Config.class);
                }
            } else {
                Files.createDirectories(FILE.getParent());
                // Writes whatever config holds now, which is the defaults unless something
                // assigned it earlier.
                Files.writeString(FILE, GSON.toJson(config));
            }
        } catch (IOException e) {
            // On a failed read or write the error is only logged, and config keeps its previous
            // value.
            JalbeRio.LOGGER.error("[JalbeRio] Не удалось прочитать " + FILE, e);
        }
    }

    public static class Config {
        public boolean autoRestart = false;
        /**
         * 21600 seconds is six hours.
         */
        public int autoRestartDelaySeconds = 21600;
        public boolean useScheduledRestart = false;
        // "HH:mm"
        public List<String> scheduledTimes = new ArrayList<>();
        // "DAY HH:mm", e.g. "SUNDAY 04:00"
        public List<String> weeklySchedule = new ArrayList<>();
        public int scheduledRestartDelaySeconds = 300;
        // Seconds before the restart
        public List<Integer> warnTimes = new ArrayList<>(List.of(300, 60, 30, 10, 5));
        public String soundEvent = "minecraft:block.note_block.pling";
        public float soundVolume = 1.0f;
        public float soundPitch = 1.0f;
        public String restartCommand = "start.bat";
    }
}
