// Stand-in for Brigadier's CommandSyntaxException: a refused line; getMessage() is the game's wording.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
