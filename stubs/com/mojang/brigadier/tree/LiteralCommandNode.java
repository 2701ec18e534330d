// Stand-in for Brigadier's LiteralCommandNode: a word matched by its exact name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String name, Command<S> command) {
        super(name, command);
    }

    @Override
    public void parse(String word, Map<String, Object> arguments) throws CommandSyntaxException {
        // Brigadier's node reports a wrong word as "Expected literal" with its name; this stub
        // throws with the game's unknown-command wording instead.
        if (!word.equals(getName())) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
            builder.suggest(getName());
        }
        return builder.buildFuture();
    }
}
