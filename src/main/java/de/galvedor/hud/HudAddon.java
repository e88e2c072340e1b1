/*
 * Adds a per-player HUD with two independent displays: a sidebar scoreboard filled from a
 * configurable line template, and a boss bar showing the health of the living entity the player is
 * looking at. At enable, per-player choices for each display are loaded from the "prefs" table
 * into two concurrent maps. /hud toggles them and writes the player's whole row back. Two
 * repeating timers run updateSides and updateTargets, which draw or clear each display for every
 * online player and keep per-player state (Side, TargetBar) in plain maps. Placeholder filling,
 * formatting and colour thresholds are delegated to HudLogic.
 */
package de.galvedor.hud;

import de.galvedor.api.AwdAddon;
import de.galvedor.api.Row;
import de.galvedor.api.Table;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.loot.Lootable;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Zeigt wahlweise eine rechte Informationsleiste (Scoreboard), die Lebensanzeige des Wesens, das man direkt ansieht, oder beides gleichzeitig.
 */
public final class HudAddon extends AwdAddon implements Listener, TabCompleter {
    /**
     * Every config string and chat message goes through this serializer, so templates use '&'
     * colour codes and hex colours.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder().character('&').hexColors().build();
    /** Scoreboards erlauben hoechstens 15 Zeilen. */
    private static final int MAX_LINES = 15;

    /** Metadaten-Schluessel fuer bereitliegende Belohnungen am Spieler. */
    private static final String REWARDS_META = "awd.rewards.ready";

    /**
     * Sidebar state for one player: board is the private scoreboard built for them and lineCount
     * the row count it was built with; -1 can never equal a real count, so a fresh Side always differs
     * from the computed size.
     */
    private static final class Side {
        Scoreboard board;
        int lineCount = -1;
    }

    /**
     * lastSeen is the wall-clock time in ms when a target was last found; updateTargets compares
     * it with target.hold-ms so the bar stays up briefly after the crosshair leaves the entity.
     */
    private static final class TargetBar {
        BossBar bar;
        long lastSeen;
    }

    /** Von den Spielern selbst gewaehlte Einstellungen je Anzeige. */
    private final Map<UUID, Boolean> sidePref = new ConcurrentHashMap<>();
    /**
     * A player with no entry here follows the config key default-target (see isOn); an entry holds
     * an explicit choice that overrides it.
     */
    private final Map<UUID, Boolean> targetPref = new ConcurrentHashMap<>();

    /**
     * Entries exist only while a display is actually shown; the clear methods and onQuit remove
     * them.
     */
    private final Map<UUID, Side> sides = new HashMap<>();
    private final Map<UUID, TargetBar> targets = new HashMap<>();

    /**
     * One row per player, keyed by the UUID string, with optional boolean columns "side" and
     * "target".
     */
    private Table prefs;
    /**
     * Shared by both update loops, so at most one warning is logged in total, whichever display
     * fails first.
     */
    private boolean warned;

    // Vault-Geldanbindung erst spaet pruefen, wenn der Economy-Dienst vielleicht schon bereitsteht.
    private Class<?> ecoClass;
    /**
     * Reflected economy methods, cached once a provider is found; ecoCheck is the earliest time in
     * ms for the next lookup, and ecoLogged limits the "no economy" notice to one message.
     */
    private Method ecoBalance, ecoFormat;
    private long ecoCheck;
    private boolean ecoLogged;

    @Override
    public void onEnable() {
        // Runs first so that every later config read already sees the template values written
        // here.
        resetConfigIfNotEdited();
        prefs = ctx().table("prefs");
        try {
            // Loads preferences synchronously, waiting at most 15 seconds, before the command and
            // timers exist, so the first draw already sees stored choices; a timeout or any other
            // failure aborts enabling.
            for (Row r : prefs.all().get(15, TimeUnit.SECONDS)) {
                UUID id = uuid(r.key());
                // Rows whose key is not a valid UUID are skipped.
                if (id == null) continue;
                // A column is copied only when it is stored, so a missing value leaves the player
                // on the config default instead of fixing it to true.
                if (r.get("side") != null) sidePref.put(id, r.getBoolean("side", true));
                if (r.get("target") != null) targetPref.put(id, r.getBoolean("target", true));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Daten konnten nicht geladen werden: " + e.getMessage(), e);
        }
        ctx().registerPermission("awd.hud.use", true);
        ctx().registerCommand("hud", "awd.hud.use", this::onCommand);
        ctx().registerListener(this);
        // Sidebar weniger haeufig als die Bossbar aktualisieren (weniger Paketverkehr).
        ctx().runTimer(20L, Math.max(5, ctx().config().getInt("side.update-ticks", 20)), this::updateSides);
        ctx().runTimer(20L, Math.max(1, ctx().config().getInt("target.update-ticks", 4)), this::updateTargets);
    }

    /**
     * Solange "config-edited" nicht auf true steht, wird die config.yml beim Start mit der eingebauten Vorlage abgeglichen und bei
     * Unterschied ueberschrieben (die alte Fassung bleibt als config.yml.bak erhalten). Mit config-edited: true bleibt die Datei unangetastet.
     */
    private void resetConfigIfNotEdited() {
        // When config-edited is true, the file is left untouched.
        if (ctx().config().getBoolean("config-edited", false)) {
            return;
        }
        try {
            // Opens the jar that holds this class; if the code does not come from a jar file,
            // opening fails and the catch below only logs a warning.
            try (JarFile jar = new JarFile(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()))) {
                JarEntry entry = jar.getJarEntry("config.yml");
                if (entry == null) {
                    return;
                }
                byte[] template;
                try (InputStream in = jar.getInputStream(entry)) {
                    template = in.readAllBytes();
                }
                // Nur die eigene Vorlage einspielen, nicht die config.yml eines anderen Addons.
                if (!new String(template, StandardCharsets.UTF_8).contains("awd-hud")) {
                    return;
                }
                Path path = new File(ctx().dataFolder(), "config.yml").toPath();
                // A file that is already byte-identical to the template is neither backed up nor
                // rewritten.
                if (Files.exists(path) && Arrays.equals(Files.readAllBytes(path), template)) {
                    return;
                }
                if (Files.exists(path)) {
                    // The backup is replaced on every overwrite, so only the most recent previous
                    // version is kept.
                    Files.copy(path, path.resolveSibling("config.yml.bak"), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.write(path, template);
                // Neu eingespielte Werte auch in der bereits geladenen Konfiguration aktualisieren.
                YamlConfiguration fresh = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(new ByteArrayInputStream(template), StandardCharsets.UTF_8));
                // Copies every leaf value into the configuration already in memory, so the rest of
                // onEnable uses the new values without reloading; sections are skipped because
                // their leaves are set one by one.
                for (String key : fresh.getKeys(true)) {
                    if (!fresh.isConfigurationSection(key)) {
                        ctx().config().set(key, fresh.get(key));
                    }
                }
                ctx().config().set("side.hidden-worlds", fresh.getStringList("side.hidden-worlds"));
                ctx().logger().info("config.yml war nicht als bearbeitet markiert (config-edited: false) und wurde mit der Vorlage ueberschrieben.");
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            ctx().logger().warning("config.yml konnte nicht mit der Vorlage abgeglichen werden: " + e.getMessage());
        }
    }

    @Override
    public void onDisable() {
        // Nur die eigenen Anzeigen entfernen, nicht die Scoreboards anderer Plugins.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // clearSide restores the main scoreboard only when the player still shows the board
            // built here.
            clearSide(p);
            clearTarget(p);
        }
        sides.clear();
        targets.clear();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // The Side is dropped without changing the scoreboard; on rejoin a new Side is created, so
        // a new board gets built.
        sides.remove(e.getPlayer().getUniqueId());
        TargetBar bar = targets.remove(e.getPlayer().getUniqueId());
        if (bar != null) e.getPlayer().hideBossBar(bar.bar);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Sidebar kurz nach dem Betreten aufbauen.
        ctx().runLater(10L, this::updateSides);
    }

    // === Befehl ===

    private boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders are rejected because both displays belong to a
        // player.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Dieser Befehl ist nur fuer Spieler im Spiel.");
            return true;
        }
        // No argument becomes the empty string, which goes to the help branch without the
        // "unknown" line.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "seite", "side", "sidebar" -> {
                // Toggles the effective state, stored or default, so on a server where the default
                // is on, the first use turns the display off.
                boolean on = !isOn(sidePref, p, "default-side");
                set(p, "side", on);
                if (!on) clearSide(p);
                p.sendMessage(LEGACY.deserialize("&7Rechte Anzeige: " + (on ? "&aan" : "&caus")));
                // Turning the display on redraws at once instead of waiting for the next timer
                // tick.
                updateSides();
            }
            case "ziel", "gegner", "target" -> {
                boolean on = !isOn(targetPref, p, "default-target");
                set(p, "target", on);
                // Turning the display on does not draw here; the bar appears on the next
                // updateTargets tick once an entity is in view.
                if (!on) clearTarget(p);
                p.sendMessage(LEGACY.deserialize("&7Gegner-Anzeige: " + (on ? "&aan" : "&caus")));
            }
            default -> {
                // "hilfe", "help", "?" and "status" show the help quietly; any other word is first
                // reported as unknown, using the original spelling of args[0].
                if (!sub.isEmpty() && !sub.equals("hilfe") && !sub.equals("help") && !sub.equals("?") && !sub.equals("status")) {
                    p.sendMessage(LEGACY.deserialize("&cUnbekannter Unterbefehl: &f" + args[0]));
                }
                p.sendMessage(LEGACY.deserialize("&8--- &fHUD &8---"));
                p.sendMessage(LEGACY.deserialize("&f/hud seite &8- &7Rechte Anzeige umschalten: "
                    + (isOn(sidePref, p, "default-side") ? "&aan" : "&caus")));
                p.sendMessage(LEGACY.deserialize("&f/hud ziel &8- &7Gegner-Anzeige umschalten: "
                    + (isOn(targetPref, p, "default-target") ? "&aan" : "&caus")));
                p.sendMessage(LEGACY.deserialize("&f/hud hilfe &8- &7Diese Hilfe anzeigen"));
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Only the first argument is completed, and only the German names are offered; matching
        // ignores case and uses the prefix, so "Z" gives "ziel" and "" gives all three.
        if (args.length != 1) return List.of();
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String s : List.of("seite", "ziel", "hilfe")) {
            if (s.startsWith(prefix)) out.add(s);
        }
        return out;
    }

    private boolean isOn(Map<UUID, Boolean> map, Player p, String defaultKey) {
        Boolean v = map.get(p.getUniqueId());
        // A stored choice wins; otherwise the config key decides, falling back to true when it is
        // missing.
        return v != null ? v : ctx().config().getBoolean(defaultKey, true);
    }

    private void set(Player p, String kind, boolean on) {
        (kind.equals("side") ? sidePref : targetPref).put(p.getUniqueId(), on);
        // The row carries both stored settings, so writing one display's choice also writes the
        // other; a setting that was never chosen is left out.
        Row row = Row.of(p.getUniqueId().toString());
        if (sidePref.containsKey(p.getUniqueId())) row = row.with("side", sidePref.get(p.getUniqueId()));
        if (targetPref.containsKey(p.getUniqueId())) row = row.with("target", targetPref.get(p.getUniqueId()));
        prefs.put(row);
    }

    private static UUID uuid(String s) {
        try {
            // Malformed keys give null, which onEnable skips.
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // === Rechte Anzeige ===

    private void updateSides() {
        try {
            // The hidden-world list is read once per pass; it is matched against world names
            // exactly.
            List<String> hidden = ctx().config().getStringList("side.hidden-worlds");
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Draws only for players who have the permission, have the display on, and are in
                // a world that is not hidden; everyone else is cleared, which does nothing when no
                // Side exists.
                if (p.hasPermission("awd.hud.use")
                    && isOn(sidePref, p, "default-side")
                    && !hidden.contains(p.getWorld().getName())) {
                    drawSide(p);
                } else {
                    clearSide(p);
                }
            }
        } catch (RuntimeException e) {
            if (!warned) ctx().logger().warning("Sidebar konnte nicht aktualisiert werden: " + e);
            warned = true;
        }
    }

    private void drawSide(Player p) {
        List<String> lines = new ArrayList<>();
        // Money is fetched once per player per pass and passed to values() as one of the key/value
        // pairs.
        String money = money(p);
        String[] values = values(p, money);
        for (String raw : ctx().config().getStringList("side.lines")) {
            // For example, a template line "Geld: {money}" disappears entirely when no economy is
            // found, because money then fills in as an empty string.
            if (HudLogic.hasEmpty(raw, values)) continue; // Zeile entfaellt, wenn ein Eintrag fehlt
            // Empty template lines become a single space so they survive as spacers; tidy then
            // treats them as blank and collapses repeated or edge spacers.
            lines.add(raw.isEmpty() ? " " : HudLogic.fill(raw, values));
        }
        lines = HudLogic.tidy(lines);
        while (lines.size() > MAX_LINES) lines.remove(lines.size() - 1);

        Side side = sides.computeIfAbsent(p.getUniqueId(), k -> new Side());
        // The teams are fixed to a row count, so the board is rebuilt when the count changes, and
        // also when another plugin has swapped the player's scoreboard.
        if (side.board == null || side.lineCount != lines.size() || p.getScoreboard() != side.board) {
            build(p, side, lines.size());
        }
        for (int i = 0; i < lines.size(); i++) {
            Team t = side.board.getTeam("l" + i);
            Component value = LEGACY.deserialize(lines.get(i));
            // The prefix is set only when the text changed, which avoids resending unchanged rows
            // every tick.
            if (t != null && !value.equals(t.prefix())) t.prefix(value);
        }
        Objective obj = side.board.getObjective("awdhud");
        if (obj != null) {
            Component title = LEGACY.deserialize(ctx().config().getString("side.title", "&fServer"));
            // The title is re-read each pass, so a config change takes effect without a rebuild.
            if (!title.equals(obj.displayName())) obj.displayName(title);
        }
    }

    private void build(Player p, Side side, int lineCount) {
        // Each player gets a board of their own, so per-player values never show up for anyone
        // else.
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective obj = board.registerNewObjective("awdhud", Criteria.DUMMY, LEGACY.deserialize(ctx().config().getString("side.title", "&fServer")));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        // If the blank number format is not available, the error is swallowed and the scores stay
        // visible on the right.
        try {
            // Ganz rechts keine Zahl anzeigen.
            obj.numberFormat(NumberFormat.blank());
        } catch (RuntimeException | LinkageError ignored) {
            // zu alte Version - dann bleiben die Zahlen stehen
        }
        // Oben beginnen: hoechste Punktzahl = oberste Zeile. Eine Team-Zeile pro Eintrag,
        // eindeutige, unsichtbare Eintraege, damit mehrere "leere" Zeilen nicht zusammenfallen.
        for (int i = 0; i < lineCount; i++) {
            // A section sign, one hex digit and a reset code render as nothing, yet are unique per
            // row; with at most 15 rows, i goes from 0 to e and always fits in one digit.
            String entry = "\u00A7" + Integer.toHexString(i) + "\u00A7r";
            board.registerNewTeam("l" + i).addEntry(entry);
            // Scores count down from the top: with 3 lines the entries get 3, 2 and 1, so row 0
            // shows first.
            obj.getScore(entry).setScore(lineCount - i);
        }
        side.board = board;
        side.lineCount = lineCount;
        p.setScoreboard(board);
    }

    private void clearSide(Player p) {
        Side side = sides.remove(p.getUniqueId());
        // The Side is always dropped, but the main scoreboard is only restored if the player still
        // shows this board, so a board set by another plugin stays.
        if (side != null && p.getScoreboard() == side.board) {
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    /** Liest den ersten Metadaten-Wert eines Schluessels am Spieler als Text. */
    private static String meta(Player p, String key) {
        for (MetadataValue v : p.getMetadata(key)) {
            // Returns the first non-null value as text; a missing key gives "", which hasEmpty
            // treats as an empty placeholder.
            if (v.value() != null) return String.valueOf(v.value());
        }
        return "";
    }

    /**
     * Alle Sidebar-Daten dieses Spielers als Schluessel/Wert-Paare. Der Geldwert kommt mit uebergeben (Vault wird jede Aktualisierung gefragt).
     * Alle Platzhalter sind hier eingetragen, damit "fehlender Text entfernt die Zeile" auf jede Vorlage greifen kann, statt zu erscheinen.
     */
    private String[] values(Player p, String money) {
        Location l = p.getLocation();
        // The one-minute TPS average is capped at 20 for display.
        double tps = Math.min(20.0, Bukkit.getTPS()[0]);
        int ping = p.getPing();
        String rewardRaw = meta(p, REWARDS_META);
        // Any non-empty rewards metadata counts as a pending reward.
        boolean hasReward = !rewardRaw.isEmpty();
        FileConfiguration cfg = ctx().config();
        String rewards;
        if (hasReward) {
            rewards = cfg.getString("side.rewards-yes", "&a&lJa");
        } else {
            rewards = cfg.getString("side.rewards-no", "&7Nein");
        }
        String restart = "";
        String restartAt = meta(p, "awd.restart.at");
        if (!restartAt.isEmpty()) {
            try {
                // Rounds the remaining time up to whole seconds: 1500 ms left gives
                // (1500+999)/1000 = 2; a time already past gives zero or less, which countdown
                // shows as "0 s", and a non-numeric value leaves restart empty so its line drops.
                long s = (Long.parseLong(restartAt) - System.currentTimeMillis() + 999) / 1000;
                restart = HudLogic.countdown(s);
            } catch (NumberFormatException ignored) {
            }
        }
        return new String[]{
            "pingcolor", HudLogic.pingColor(ping), "tpscolor", HudLogic.tpsColor(tps),
            "rewards", rewards, "rewardlist", rewardRaw, "rewardcount", hasReward ? String.valueOf(rewardRaw.split(",").length) : "0",
            "restart", restart,
            "tpa", meta(p, "awd.tpa.request"), "homes", meta(p, "awd.home.count"),
            "dir", HudLogic.direction(l.getYaw()), "playtime", HudLogic.playtime(p.getStatistic(Statistic.PLAY_ONE_MINUTE)),
            "deaths", String.valueOf(p.getStatistic(Statistic.DEATHS)),
            "ping", String.valueOf(ping), "x", String.valueOf(l.getBlockX()), "y", String.valueOf(l.getBlockY()), "z", String.valueOf(l.getBlockZ()),
            "world", p.getWorld().getName(),
            "online", String.valueOf(Bukkit.getOnlinePlayers().stream().filter(o -> o.equals(p) || p.canSee(o)).count()),
            "max", String.valueOf(Bukkit.getMaxPlayers()), "tps", HudLogic.hp(tps), "money", money == null ? "" : money
        };
    }

    /** Geld ueber Vault, gefunden per Reflection (kein Compile-/Laufzeit-Zwang); null, falls nicht vorhanden. */
    private String money(Player p) {
        try {
            // While no economy has been found, a new lookup runs at most once every 30 seconds;
            // once found, only the cached methods are used.
            if (ecoClass == null && System.currentTimeMillis() > ecoCheck) {
                ecoCheck = System.currentTimeMillis() + 30_000;
                if (ctx().pluginPresent("Vault")) {
                    Class<?> c = Class.forName("net.milkbowl.vault.economy.Economy");
                    if (Bukkit.getServicesManager().load(c) != null) {
                        ecoBalance = c.getMethod("getBalance", OfflinePlayer.class);
                        ecoFormat = c.getMethod("format", double.class);
                        ecoClass = c;
                    }
                }
                // Logged only once per enable, however often the lookup fails.
                if (ecoClass == null && !ecoLogged) {
                    ecoLogged = true;
                    ctx().logger().info("Kein Geld-Plugin ueber Vault gefunden, die Geld-Zeile bleibt weg.");
                }
            }
            if (ecoClass == null) return null;
            // The provider is looked up again on every call; if it has been unregistered, the
            // cache is cleared and the next lookup waits until ecoCheck expires.
            Object econ = Bukkit.getServicesManager().load(ecoClass);
            if (econ == null) {
                ecoClass = null;
                return null;
            }
            double bal = ((Number) ecoBalance.invoke(econ, p)).doubleValue();
            return String.valueOf(ecoFormat.invoke(econ, bal));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            ecoClass = null; // spaeter neu pruefen
            return null;
        }
    }

    // === Gegner-Anzeige ===

    private void updateTargets() {
        try {
            FileConfiguration cfg = ctx().config();
            // Range is at least 4 blocks, and hold is never negative; hide-types are upper-cased
            // to match entity type names.
            int range = Math.max(4, cfg.getInt("target.range", 24));
            long hold = Math.max(0, cfg.getLong("target.hold-ms", 1500));
            Set<String> hide = new HashSet<>();
            for (String t : cfg.getStringList("target.hide-types")) hide.add(t.toUpperCase(Locale.ROOT));
            long now = System.currentTimeMillis();

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.hasPermission("awd.hud.use") || !isOn(targetPref, p, "default-target")) {
                    clearTarget(p);
                    continue;
                }
                LivingEntity target = null;
                // Armor stands, hidden types, and players are skipped; players are also skipped
                // when show-players is false or the viewer cannot see them.
                if (p.getTargetEntity(range, false) instanceof LivingEntity le
                    && !(le instanceof ArmorStand)
                    && !hide.contains(le.getType().name())
                    && !(le instanceof Player op && (!cfg.getBoolean("target.show-players", true) || !p.canSee(op)))) {
                    target = le;
                }
                TargetBar tb = targets.get(p.getUniqueId());
                if (target != null) {
                    // The bar is created and shown only once per target session; later ticks only
                    // update its name, progress and colour.
                    if (tb == null) {
                        tb = new TargetBar();
                        tb.bar = BossBar.bossBar(Component.empty(), 1f, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS);
                        targets.put(p.getUniqueId(), tb);
                        p.showBossBar(tb.bar);
                    }
                    tb.lastSeen = now;
                    draw(tb, target);
                } else if (tb != null) {
                    // With no target, the bar stays until hold has passed: with hold-ms 1500 it
                    // lingers about 1.5 seconds, then it is removed.
                    if (now - tb.lastSeen > hold) clearTarget(p);
                }
            }
        } catch (RuntimeException e) {
            // Nur einmal warnen, um die Konsole nicht zu fluten.
            if (!warned) ctx().logger().warning("Gegner-Anzeige konnte nicht aktualisiert werden: " + e);
            warned = true;
        }
    }

    private void draw(TargetBar tb, LivingEntity e) {
        FileConfiguration cfg = ctx().config();
        AttributeInstance inst = e.getAttribute(Attribute.MAX_HEALTH);
        // Without a max-health attribute, current health, at least 1, serves as the maximum, so
        // percent and progress stay defined.
        double max = inst != null ? inst.getValue() : Math.max(1, e.getHealth());
        double cur = Math.max(0, e.getHealth());
        int pct = HudLogic.percent(cur, max);
        String drops = "";
        if (!(e instanceof Player)) {
            // Only non-players get a drops marker: drops-yes when the entity is Lootable and has a
            // loot table, otherwise drops-no.
            drops = cfg.getString(e instanceof Lootable lt && lt.getLootTable() != null ? "target.drops-yes" : "target.drops-no", "");
        }
        // A custom name wins; players use their own name; other entities use a translatable key,
        // which the client renders in its own language.
        Component name = e.customName() != null ? e.customName()
            : e instanceof Player op ? op.name() : Component.translatable(e.getType().translationKey());
        Component text = name.append(LEGACY.deserialize(HudLogic.fill(cfg.getString("target.format", " {health}/{max}"),
            "health", HudLogic.hp(cur), "max", HudLogic.hp(max), "percent", String.valueOf(pct), "drops", drops)));
        tb.bar.name(text);
        tb.bar.progress(HudLogic.progress(cur, max));
        // For example, 7.5 of 20 health shows "7,5/20", and percent rounds 37.5 up to 38, which
        // gives level 1, so the bar turns yellow.
        tb.bar.color(switch (HudLogic.level(pct)) {
            case 2 -> BossBar.Color.GREEN;
            case 1 -> BossBar.Color.YELLOW;
            default -> BossBar.Color.RED;
        });
    }

    private void clearTarget(Player p) {
        TargetBar tb = targets.remove(p.getUniqueId());
        // Hiding is needed because the bar is shown directly to the player; dropping the map entry
        // alone would leave it on screen.
        if (tb != null) p.hideBossBar(tb.bar);
    }
}
