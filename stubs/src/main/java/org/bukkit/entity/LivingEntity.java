// Stand-in for the Paper server API: an entity with health, an optional max-health attribute and an optional custom name.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class LivingEntity extends Entity {
    public double health;
    private final AttributeInstance maxHealth;
    private final Component customName;

    public LivingEntity(EntityType type, double health, AttributeInstance maxHealth, Component customName) {
        super(type);
        this.health = health;
        this.maxHealth = maxHealth;
        this.customName = customName;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() {
        return health;
    }

    public Component customName() {
        return customName;
    }
}
