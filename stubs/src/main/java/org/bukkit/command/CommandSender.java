// Stand-in for the Paper server API: whoever sends a command; chat arrives as legacy &-code text.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    boolean hasPermission(String name);

    @Override
    default void sendMessage(Component message) {
        sendMessage(LegacyComponentSerializer.legacyAmpersand().serialize(message));
    }
}
