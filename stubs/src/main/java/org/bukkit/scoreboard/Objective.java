// Stand-in for the Paper server API: an objective with its title, display slot and scores.
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import net.kyori.adventure.text.Component;

public final class Objective {
    private Component displayName;
    private DisplaySlot slot;
    private final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Component displayName) {
        this.displayName = displayName;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        this.slot = slot;
    }

    public DisplaySlot getDisplaySlot() {
        return slot;
    }

    /**
     * The format is ignored, unlike Paper, which uses it to render this objective's scores.
     */
    public void numberFormat(NumberFormat format) {
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, e -> new Score());
    }

    public Map<String, Score> scores() {
        return scores;
    }
}
