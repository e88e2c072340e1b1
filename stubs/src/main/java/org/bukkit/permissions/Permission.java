// Stand-in for the Paper server API: a permission and who holds it by default.
package org.bukkit.permissions;

public record Permission(String getName, PermissionDefault getDefault) {
}
