// Stand-in for Brigadier's Suggestions: the texts offered for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }

    /** Joins several answers in order, each text once. */
    public static Suggestions merge(Collection<Suggestions> all) {
        Set<String> texts = new LinkedHashSet<>();
        for (Suggestions suggestions : all) {
            texts.addAll(suggestions.list);
        }
        return new Suggestions(List.copyOf(texts));
    }
}
