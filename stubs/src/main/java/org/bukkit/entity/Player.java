// Stand-in for the Paper server API: a player that holds its own state; chat goes to the console's output.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.scoreboard.Scoreboard;

public final class Player extends LivingEntity implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID id;
    private final PrintStream out;
    public Location location = new Location(new World("world"), 0, 64, 0, 0);
    public int ping;
    public final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    public final Map<String, MetadataValue> metadata = new HashMap<>();
    public final Map<String, Boolean> permissions = new HashMap<>();
    public final Set<Player> hidden = new HashSet<>();
    public Entity target;
    public double targetDistance;
    public final Set<BossBar> bossBars = new LinkedHashSet<>();
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

    public Player(String name, UUID id, PrintStream out) {
        super(EntityType.PLAYER, 20, new AttributeInstance(20), null);
        this.name = name;
        this.id = id;
        this.out = out;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public Component name() {
        return Component.text(name);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public int getPing() {
        return ping;
    }

    public int getStatistic(Statistic statistic) {
        return statistics.getOrDefault(statistic, 0);
    }

    public List<MetadataValue> getMetadata(String key) {
        MetadataValue v = metadata.get(key);
        // Holds at most one value per key, unlike Bukkit, which keeps one per plug-in.
        return v == null ? List.of() : List.of(v);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        Permission registered = Bukkit.getPluginManager().getPermission(permission);
        // There is no operator status, so only a TRUE default grants an unset permission and OP
        // defaults are refused.
        return registered != null && registered.getDefault() == PermissionDefault.TRUE;
    }

    public boolean canSee(Player other) {
        return !hidden.contains(other);
    }

    public Entity getTargetEntity(int maxDistance, boolean ignoreBlocks) {
        // ignoreBlocks is unused and no ray is traced; the console sets the target and its
        // distance.
        return targetDistance <= maxDistance ? target : null;
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }
}
