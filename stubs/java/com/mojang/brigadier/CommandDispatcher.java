// Stand-in for Brigadier's CommandDispatcher: keeps the registered tree and runs typed commands through it.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        // Splitting on spaces makes each argument one word, unlike Brigadier, where quoted or
        // greedy strings span spaces.
        for (String word : input.trim().split("\\s+")) {
            node = child(node.children, word, arguments);
        }
        if (node == root || node.command == null) {
            throw new CommandSyntaxException("Incomplete command: " + input.trim());
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, String word,
                                        Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.type == null && child.name.equals(word)) return child;
        }
        // Only the first argument child is tried, unlike Brigadier.
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.type != null) {
                arguments.put(child.name, child.type.parse(word));
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown command argument: " + word);
    }
}
