// Stand-in for the Paper server API.
package org.bukkit.loot;

public interface Lootable {
    LootTable getLootTable();
}
