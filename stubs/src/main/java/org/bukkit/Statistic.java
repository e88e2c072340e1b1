// Stand-in for the Paper server API.
package org.bukkit;

public enum Statistic {
    PLAY_ONE_MINUTE, DEATHS
}
