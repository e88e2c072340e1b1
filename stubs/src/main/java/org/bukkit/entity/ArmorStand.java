// Stand-in for the Paper server API.
package org.bukkit.entity;

public final class ArmorStand extends LivingEntity {
    public ArmorStand() {
        super(EntityType.ARMOR_STAND, 20, null, null);
    }
}
