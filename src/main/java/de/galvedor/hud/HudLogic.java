/*
 * Stateless helpers for both displays: placeholder filling and line filtering for the sidebar,
 * plus formatting of health, play time, direction, countdowns and colour thresholds. Every method
 * takes plain values and uses no server objects.
 */
package de.galvedor.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HudLogic {
    private HudLogic() {
    }

    static String fill(String template, String... pairs) {
        String s = template;
        // Pairs alternate key and value, and a trailing key without a value is ignored;
        // fill("{x}/{y}", "x", "1", "y", "2") gives "1/2".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            s = s.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        return s;
    }

    static String playtime(long ticks) {
        // Converts ticks to whole minutes at 20 ticks per second: 1,728,000 ticks is 1440 minutes,
        // which gives "1 T 0 Std".
        long min = Math.max(0, ticks) / 20 / 60;
        long d = min / (60 * 24);
        long h = min % (60 * 24) / 60;
        long m = min % 60;
        if (d > 0) return d + " T " + h + " Std";
        if (h > 0) return h + " Std " + m + " Min";
        return m + " Min";
    }

    static int percent(double cur, double max) {
        // Any health above zero shows at least 1%, so 0.1 of 20 gives 1 instead of 0.
        if (max <= 0 || cur <= 0) return 0;
        // Aufrunden, damit "0%" nur bei null Leben erscheint.
        return (int) Math.max(1, Math.min(100, Math.ceil(cur / max * 100.0)));
    }

    static float progress(double cur, double max) {
        if (max <= 0 || cur <= 0) return 0f;
        // Clamped to 0..1, the range a boss bar accepts.
        return (float) Math.max(0.0, Math.min(1.0, cur / max));
    }

    static int level(int percent) {
        // Above 50 gives 2 (green), 26 to 50 gives 1 (yellow), and 25 or less gives 0 (red).
        return percent > 50 ? 2 : percent > 25 ? 1 : 0;
    }

    static String hp(double value) {
        // Rounds to one decimal and uses a comma: 7.45 gives "7,5" and 19.96 rounds to 20.0, which
        // prints as "20".
        double rounded = Math.round(value * 10.0) / 10.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded).replace('.', ',');
    }

    // === Hilfen fuer die Sidebar ===

    private static final Pattern TOKEN = Pattern.compile("\\{([a-z]+)\\}");

    /** Ein Schluessel der Vorlage ist leer → die ganze Zeile wird ausgelassen. */
    static boolean hasEmpty(String template, String... pairs) {
        // Only lowercase-letter placeholders are checked, and a placeholder missing from pairs
        // never drops a line.
        Matcher m = TOKEN.matcher(template);
        while (m.find()) {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i].equals(m.group(1)) && pairs[i + 1].isEmpty()) return true;
            }
        }
        return false;
    }

    /** Keine zwei leeren Zeilen hintereinander, keine leeren Raender. */
    static List<String> tidy(List<String> in) {
        List<String> out = new ArrayList<>();
        for (String line : in) {
            // Drops leading blanks and collapses runs, so [" ", "a", " ", " ", "b", " "] becomes
            // ["a", " ", "b"].
            if (line.isBlank() && (out.isEmpty() || out.get(out.size() - 1).isBlank())) continue;
            out.add(line);
        }
        while (!out.isEmpty() && out.get(out.size() - 1).isBlank()) out.remove(out.size() - 1);
        return out;
    }

    static String direction(float yaw) {
        String[] names = {"S", "SW", "W", "NW", "N", "NO", "O", "SO"};
        // Normalises any yaw to 0..360 and rounds to the nearest 45-degree sector, with 0 as "S":
        // yaw -90 gives 270, index 6, "O", and 350 rounds to index 8, which wraps to "S".
        double norm = ((yaw % 360) + 360) % 360;
        return names[(int) Math.round(norm / 45.0) % 8];
    }

    static String countdown(long seconds) {
        long s = Math.max(0, seconds);
        // 601 seconds rounds up to "11 Min"; 125 seconds gives "2 Min 5 s".
        if (s >= 600) return ((s + 59) / 60) + " Min"; // ab zehn Minuten in vollen Minuten
        if (s >= 60) return (s / 60) + " Min " + (s % 60) + " s";
        return s + " s";
    }

    static String pingColor(int ping) {
        // Up to 80 ms is green, up to 150 ms yellow, and anything higher red.
        return ping <= 80 ? "&a" : ping <= 150 ? "&e" : "&c";
    }

    static String tpsColor(double tps) {
        // 19 or more is green, 15 or more yellow, and anything lower red.
        return tps >= 19 ? "&a" : tps >= 15 ? "&e" : "&c";
    }
}
