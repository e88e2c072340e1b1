// Stand-in for the Paper server API: static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Static calls read fields of the server passed to setServer; getTPS repeats one value, unlike
 * Paper's three averages.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server s) {
        server = s;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.online;
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.scoreboards;
    }

    public static double[] getTPS() {
        return new double[]{server.tps, server.tps, server.tps};
    }

    public static int getMaxPlayers() {
        return server.maxPlayers;
    }

    public static ServicesManager getServicesManager() {
        return server.services;
    }

    public static PluginManager getPluginManager() {
        return server.plugins;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}
