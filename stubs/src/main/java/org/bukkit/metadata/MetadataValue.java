// Stand-in for the Paper server API: one metadata value.
package org.bukkit.metadata;

public record MetadataValue(Object value) {
}
