// Stand-in for Brigadier's ArgumentType: turns one typed word into an argument value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    /** True when the argument is the rest of the line, spaces included, instead of one word. */
    default boolean takesRest() {
        return false;
    }
}
