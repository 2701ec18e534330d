// Stand-in for Brigadier's StringArgumentType: word() takes one word of 0-9 A-Z a-z _ - . + only,
// greedyString() the rest of the line, spaces included.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected argument");
        }
        if (!greedy && !word.matches("[0-9A-Za-z_.+-]+")) {
            // The word stops at the first other character, which stands where a space must.
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        }
        return word;
    }

    @Override
    public boolean takesRest() {
        return greedy;
    }
}
