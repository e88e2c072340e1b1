// Stand-in for the Paper server API.
package org.bukkit.entity;

public abstract class Entity {
    private final EntityType type;

    protected Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }
}
