// Stand-in for the Paper server API.
package org.bukkit.command;

public abstract class Command {
}
