// Stand-in for the Paper server API: a world, known by its name.
package org.bukkit;

public record World(String getName) {
}
