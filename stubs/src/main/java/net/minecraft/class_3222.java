// Stand-in for an online player, who hears the sounds played to them.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final String name;

    public class_3222(String name) {
        this.name = name;
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        MinecraftServer.tell(name, "sound " + sound.id() + " (" + category + ", volume " + volume + ", pitch " + pitch + ")");
    }
}
