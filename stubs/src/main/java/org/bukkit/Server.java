// Stand-in for the Paper server API: the state of one server, kept in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Server {
    public final List<Player> online = new ArrayList<>();
    public final ScoreboardManager scoreboards = new ScoreboardManager();
    public final ServicesManager services = new ServicesManager();
    public final PluginManager plugins = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    /**
     * Starts at 20 and stays until set, unlike Paper, which measures it.
     */
    public double tps = 20;
    public int maxPlayers = 20;
}
