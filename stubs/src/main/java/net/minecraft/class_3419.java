// Stand-in for the game's sound categories; the mod uses only the master one.
package net.minecraft;

public enum class_3419 {
    field_15250;

    @Override
    public String toString() {
        return "master";
    }
}
