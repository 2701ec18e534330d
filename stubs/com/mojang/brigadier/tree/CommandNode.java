// Stand-in for Brigadier's CommandNode: one word of a command tree, its children and its action.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public abstract class CommandNode<S> {
    private final String name;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    protected CommandNode(String name, Command<S> command) {
        this.name = name;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    /** The action of a line that ends at this node, or null when the line would be incomplete. */
    public Command<S> getCommand() {
        return command;
    }

    /** Children in the order they were added, the order a line tries them. */
    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** A child with a name already present is merged into it: its action and children are added. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        node.getChildren().forEach(existing::addChild);
    }

    /** Accepts the word or refuses it; an argument puts its value into arguments under its name. */
    public abstract void parse(String word, Map<String, Object> arguments) throws CommandSyntaxException;

    /** True when this node takes the rest of the line instead of one word. */
    public boolean takesRest() {
        return false;
    }

    /** Offers texts for the partial word in builder, with context holding the arguments before it. */
    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
}
