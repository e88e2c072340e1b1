// Stand-in for the Paper server API: a loot table, known by its key.
package org.bukkit.loot;

public record LootTable(String key) {
}
