// Stand-in for the Paper server API: a living entity that may drop loot.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;

public final class Mob extends LivingEntity implements Lootable {
    private final LootTable lootTable;

    public Mob(EntityType type, double health, AttributeInstance maxHealth, Component customName, LootTable lootTable) {
        super(type, health, maxHealth, customName);
        this.lootTable = lootTable;
    }

    @Override
    public LootTable getLootTable() {
        return lootTable;
    }
}
