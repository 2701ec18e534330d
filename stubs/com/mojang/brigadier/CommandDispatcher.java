// Stand-in for Brigadier's CommandDispatcher: holds the command tree, runs and completes typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A line is typed without the leading slash, its words split by single spaces.
 * <ul>
 * <li>{@link #register} adds a command tree; a name registered again is merged into the first.</li>
 * <li>{@link #execute} matches the line word by word and runs the action of the node the last word
 * reaches, answering its int. An argument that takes the rest of the line gets the remaining words
 * joined by spaces. Each node tries its children in the order they were added, and a
 * branch that fails further on falls back to the next child. A refused line throws
 * {@link CommandSyntaxException}, whose getMessage() is the error met on the word reached furthest
 * (the first one met on a tie).</li>
 * <li>{@link #getCompletionSuggestions} answers the texts for the last, partial word (empty after a
 * trailing space): literal names starting with it and the providers of matching arguments, taken
 * along every branch the earlier words match. {@code getList()} of the answer holds them.</li>
 * </ul>
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Match<S> match = parse(root, input.split(" ", -1), 0, Map.of(), failure);
        if (match == null) {
            throw failure.error;
        }
        return match.command().run(new CommandContext<>(match.arguments()));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<CompletableFuture<Suggestions>> answers = new ArrayList<>();
        collectSuggestions(root, input.split(" ", -1), 0, Map.of(), input, answers);
        return CompletableFuture.allOf(answers.toArray(CompletableFuture[]::new))
                .thenApply(done -> Suggestions.merge(answers.stream().map(CompletableFuture::join).toList()));
    }

    private Match<S> parse(CommandNode<S> node, String[] words, int index, Map<String, Object> arguments, Failure failure) {
        if (index == words.length) {
            if (node.getCommand() != null) {
                return new Match<>(node.getCommand(), arguments);
            }
            failure.offer(index, new CommandSyntaxException("Unknown or incomplete command, see below for error"));
            return null;
        }
        if (node.getChildren().isEmpty()) {
            failure.offer(index, new CommandSyntaxException("Incorrect argument for command"));
            return null;
        }
        for (CommandNode<S> child : node.getChildren()) {
            Map<String, Object> next = new HashMap<>(arguments);
            int end = child.takesRest() ? words.length : index + 1;
            try {
                child.parse(String.join(" ", Arrays.asList(words).subList(index, end)), next);
            } catch (CommandSyntaxException e) {
                failure.offer(index, e);
                continue;
            }
            Match<S> match = parse(child, words, end, next, failure);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /** Asks the children of every node the complete words reach about the last, partial word. */
    private void collectSuggestions(CommandNode<S> node, String[] words, int index, Map<String, Object> arguments,
            String input, List<CompletableFuture<Suggestions>> answers) {
        for (CommandNode<S> child : node.getChildren()) {
            Map<String, Object> next = new HashMap<>(arguments);
            if (index == words.length - 1) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, input.length() - words[index].length());
                answers.add(child.listSuggestions(new CommandContext<>(next), builder));
                continue;
            }
            try {
                child.parse(words[index], next);
            } catch (CommandSyntaxException e) {
                continue;
            }
            collectSuggestions(child, words, index + 1, next, input, answers);
        }
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** Keeps the error met on the word reached furthest, the first one on a tie. */
    private static final class Failure {
        private int index = -1;
        private CommandSyntaxException error;

        void offer(int at, CommandSyntaxException exception) {
            if (at > index) {
                index = at;
                error = exception;
            }
        }
    }
}
