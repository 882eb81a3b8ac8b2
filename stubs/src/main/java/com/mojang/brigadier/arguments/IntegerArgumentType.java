// Stand-in for Brigadier's integer argument: a whole number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;
import com.mojang.brigadier.CommandSyntaxException;

public class IntegerArgumentType {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a whole number: " + word);
        }
        // Brigadier reports the low and high bounds with separate messages; this stub uses one.
        if (value < minimum || value > maximum) {
            throw new CommandSyntaxException("Number must be from " + minimum + " to " + maximum + ", found " + value);
        }
        return value;
    }
}
