// Stand-in for the Paper server API: a few of the entity types.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    PLAYER, ARMOR_STAND, ZOMBIE, SKELETON, CREEPER, SPIDER, COW, PIG, SHEEP, VILLAGER, WOLF;

    public String translationKey() {
        return "entity.minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
