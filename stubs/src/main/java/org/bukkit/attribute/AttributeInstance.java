// Stand-in for the Paper server API: an attribute's value on one entity.
package org.bukkit.attribute;

public record AttributeInstance(double getValue) {
}
