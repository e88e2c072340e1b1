// The stand-in server's console: loads a plug-in jar as a Paper server does, lets its ticks pass and
// takes commands from standard input, one a line, printing what the players see.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.loot.LootTable;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public final class Console {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final Server server = new Server();
    private final Map<String, Player> players = new HashMap<>();
    private final PrintStream out;
    private final ConsoleCommandSender console;
    private final JavaPlugin plugin;
    private final Economy economy;
    private boolean stopped;

    public Console(File root, File jar, boolean vault, PrintStream out) throws Exception {
        this.out = out;
        console = new ConsoleCommandSender(out);
        Bukkit.setServer(server);
        Map<?, ?> description;
        try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getJarEntry("plugin.yml"))) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        economy = vault ? new Economy() : null;
        if (vault) {
            server.plugins.addPlugin(() -> "Vault");
            server.services.register(Economy.class, economy);
        }
        ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Console.class.getClassLoader());
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<?, ?> commands = description.get("commands") instanceof Map<?, ?> m ? m : Map.of();
        plugin.init(name, new File(root, "plugins/" + name), commands.keySet().stream().map(String::valueOf).toList());
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                out.println("[" + name + "/" + r.getLevel() + "] " + r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        server.plugins.addPlugin(plugin);
        // An exception from onEnable escapes this constructor, unlike Paper, which logs it and
        // disables the plugin.
        plugin.onEnable();
        out.println(name + " enabled");
    }

    public static void main(String[] args) throws Exception {
        boolean vault = args.length == 2 && args[0].equals("--vault");
        if (args.length != (vault ? 2 : 1)) {
            System.err.println("usage: java -jar stubs/target/stubs-server.jar [--vault] target/awd-hud.jar");
            System.exit(2);
        }
        Console c = new Console(new File("."), new File(args[args.length - 1]), vault, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !c.stopped && (line = in.readLine()) != null; ) c.execute(line);
        c.stop();
    }

    public void execute(String line) {
        try {
            run(line);
        } catch (Exception e) {
            out.println("error: " + e);
        }
    }

    private void run(String line) throws Exception {
        String[] a = line.trim().split(" +");
        if (a[0].isEmpty() || a[0].startsWith("#")) return;
        switch (a[0]) {
            case "join" -> {
                // Joining under a name already online is an error here, unlike Paper, which kicks
                // the earlier session and lets the new one in.
                if (server.online.contains(players.get(a[1]))) throw new IllegalArgumentException(a[1] + " is online");
                Player p = new Player(a[1], UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8)), out);
                players.put(a[1], p);
                server.online.add(p);
                server.plugins.callEvent(new PlayerJoinEvent(p));
                out.println(a[1] + " joined");
            }
            case "quit" -> {
                Player p = player(a[1]);
                if (!server.online.remove(p)) throw new IllegalArgumentException(a[1] + " is not online");
                server.plugins.callEvent(new PlayerQuitEvent(p));
                out.println(a[1] + " left");
            }
            case "cmd" -> {
                // Only the loaded plugin's own commands are found, unlike Paper, whose dispatcher
                // also knows built-in commands and those of other plugins.
                PluginCommand command = plugin.getCommand(a[2].toLowerCase(Locale.ROOT));
                if (command == null) out.println("Unknown command: " + a[2]);
                else command.execute(sender(a[1]), a[2], Arrays.copyOfRange(a, 3, a.length));
            }
            case "tab" -> {
                // The words after the command are its arguments; a line ending in a space adds an empty one.
                String[] w = line.stripLeading().split(" ", 4);
                PluginCommand command = plugin.getCommand(w[2].toLowerCase(Locale.ROOT));
                List<String> offered = command == null ? List.of() : command.tabComplete(sender(w[1]), w[2], (w.length > 3 ? w[3] : "").split(" ", -1));
                out.println("completions: " + String.join(", ", offered));
            }
            case "pos" -> player(a[1]).location = new Location(new World(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                Double.parseDouble(a[5]), Float.parseFloat(a[6]));
            case "ping" -> player(a[1]).ping = Integer.parseInt(a[2]);
            case "stat" -> player(a[1]).statistics.put(Statistic.valueOf(a[2].toUpperCase(Locale.ROOT)), Integer.parseInt(a[3]));
            case "meta" -> {
                if (a.length > 3) player(a[1]).metadata.put(a[2], new MetadataValue(String.join(" ", Arrays.copyOfRange(a, 3, a.length))));
                else player(a[1]).metadata.remove(a[2]);
            }
            case "perm" -> player(a[1]).permissions.put(a[2], Boolean.parseBoolean(a[3]));
            case "hide" -> player(a[1]).hidden.add(player(a[2]));
            case "look" -> look(player(a[1]), a);
            case "tps" -> server.tps = Double.parseDouble(a[1]);
            case "money" -> {
                if (economy == null) throw new IllegalStateException("started without --vault");
                economy.balances.put(player(a[1]).getUniqueId(), Double.parseDouble(a[2]));
            }
            case "tick" -> {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    server.scheduler.tick();
                    Thread.sleep(50);
                }
            }
            case "show" -> show(player(a[1]));
            case "stop" -> stop();
            default -> out.println("unknown console command: " + a[0]);
        }
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    // look <name> mob <TYPE> <health> <max|-> <distance> <loot|-> [custom name], look <name> stand <distance>,
    // look <name> player <other> <distance>, look <name> nothing
    private void look(Player p, String[] a) {
        switch (a[2]) {
            case "mob" -> {
                Component custom = a.length > 8 ? LEGACY.deserialize(String.join(" ", Arrays.copyOfRange(a, 8, a.length))) : null;
                p.target = new Mob(EntityType.valueOf(a[3].toUpperCase(Locale.ROOT)), Double.parseDouble(a[4]),
                    a[5].equals("-") ? null : new AttributeInstance(Double.parseDouble(a[5])), custom,
                    a[7].equals("-") ? null : new LootTable(a[7]));
                p.targetDistance = Double.parseDouble(a[6]);
            }
            case "stand" -> {
                p.target = new ArmorStand();
                p.targetDistance = Double.parseDouble(a[3]);
            }
            case "player" -> {
                p.target = player(a[3]);
                p.targetDistance = Double.parseDouble(a[4]);
            }
            case "nothing" -> p.target = null;
            default -> throw new IllegalArgumentException("look at mob, stand, player or nothing");
        }
    }

    private void show(Player p) {
        Scoreboard board = p.getScoreboard();
        Objective sidebar = board.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            out.println("sidebar: none");
        } else {
            out.println("sidebar: " + LEGACY.serialize(sidebar.displayName()));
            sidebar.scores().entrySet().stream()
                .sorted(Comparator.comparingInt((Map.Entry<String, Score> e) -> e.getValue().getScore()).reversed())
                .forEach(e -> {
                    Team team = board.getEntryTeam(e.getKey());
                    out.println("  " + (team == null ? e.getKey() : LEGACY.serialize(team.prefix())));
                });
        }
        if (p.bossBars.isEmpty()) out.println("bar: none");
        for (BossBar bar : p.bossBars) {
            out.println("bar: " + LEGACY.serialize(bar.name()) + " | " + bar.progress() + " | " + bar.color());
        }
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        // Listeners and services stay registered after onDisable, unlike Paper, which unregisters
        // them along with cancelling the plugin's tasks.
        plugin.onDisable();
        server.scheduler.cancelTasks(plugin);
        out.println(plugin.getName() + " disabled");
    }
}
