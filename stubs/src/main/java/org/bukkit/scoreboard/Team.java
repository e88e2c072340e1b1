// Stand-in for the Paper server API: a team with its entries and prefix.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;
import net.kyori.adventure.text.Component;

public final class Team {
    private final Set<String> entries = new HashSet<>();
    private Component prefix = Component.empty();

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public Component prefix() {
        return prefix;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
    }
}
