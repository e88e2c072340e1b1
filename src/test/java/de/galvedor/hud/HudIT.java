/*
 * Runs the built plug-in jar inside server.Console, drives it with console lines and checks the
 * text each step prints. start() and run() both reset the shared buffer first, so each returns
 * only the output of its own call. A test that restarts calls server.stop() and then start()
 * again, which replaces the field that the after-each stop() closes. The plug-in's files live
 * under plugins/awd-hud inside the temporary root.
 */
package de.galvedor.hud;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

/** Each job of the plug-in, run on target/awd-hud.jar loaded by the stand-in server as its console loads it. */
class HudIT {
    /**
     * This is the first help line as Alex receives it, since the player puts its name in brackets
     * before every message.
     */
    private static final String HELP = "[Alex] &8--- &fHUD &8---\n";

    @TempDir
    Path root;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private Console server;

    /**
     * The vault flag decides whether an economy is offered. The result is everything printed while
     * enabling, such as the enable line or the template notice.
     */
    private String start(boolean vault) throws Exception {
        buf.reset();
        server = new Console(root.toFile(), new File("target/awd-hud.jar"), vault, new PrintStream(buf, true, UTF_8));
        return buf.toString(UTF_8);
    }

    private String run(String... lines) {
        buf.reset();
        for (String line : lines) server.execute(line);
        return buf.toString(UTF_8);
    }

    private Path data(String name) {
        return root.resolve("plugins/awd-hud/" + name);
    }

    /**
     * Stops whichever server start() created last, so a test that restarted leaves none running.
     */
    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void startShowsBothDisplaysAndStopRemovesThem() throws Exception {
        assertTrue(start(false).contains("awd-hud enabled"));
        String shown = run("join Alex", "look Alex mob zombie 20 20 5 -", "tick 20", "show Alex");
        assertTrue(shown.contains("sidebar: &fServer\n") && shown.contains("bar: entity.minecraft.zombie 20/20"), shown);
        // Disabling the plug-in must take away both the sidebar and the boss bar.
        assertEquals("awd-hud disabled\nsidebar: none\nbar: none\n", run("stop", "show Alex"));
    }

    @Test
    void configTemplateReplacesUneditedFileOnce() throws Exception {
        Files.createDirectories(data(""));
        // This config lacks config-edited: true, so it counts as unedited. The bundled template
        // must overwrite it byte for byte, and the old text must survive in config.yml.bak.
        Files.writeString(data("config.yml"), "side:\n  title: '&cAlt'\n");
        assertTrue(start(false).contains("mit der Vorlage ueberschrieben"));
        assertArrayEquals(Files.readAllBytes(Path.of("src/main/resources/config.yml")), Files.readAllBytes(data("config.yml")));
        assertEquals("side:\n  title: '&cAlt'\n", Files.readString(data("config.yml.bak")));
        assertTrue(run("join Alex", "tick 20", "show Alex").contains("sidebar: &fServer\n"));
        server.stop();
        assertFalse(start(false).contains("ueberschrieben"));
    }

    @Test
    void editedConfigStaysAndDefaultsDecide() throws Exception {
        Files.createDirectories(data(""));
        // With config-edited: true the file stays as written. default-side: false keeps the
        // sidebar off on join until /hud seite turns it on, showing the line Hallo under the
        // title.
        String own = "config-edited: true\ndefault-side: false\nside:\n  lines: ['Hallo']\n";
        Files.writeString(data("config.yml"), own);
        start(false);
        String out = run("join Alex", "tick 20", "show Alex", "cmd Alex hud seite", "show Alex");
        assertTrue(out.startsWith("Alex joined\nsidebar: none\n"), out);
        assertTrue(out.endsWith("sidebar: &fServer\n  Hallo\nbar: none\n"), out);
        assertEquals(own, Files.readString(data("config.yml")));
        assertFalse(Files.exists(data("config.yml.bak")));
    }

    @Test
    void sidebarFillsRowsAndLeavesEmptyOnesOut() throws Exception {
        start(false);
        // Worked values: 73200 playtime ticks are 3660 seconds, shown as 1 Std 1 Min. z -3.2
        // floors to block -4, and yaw -90 gives O. TPS 16.3 prints as 16,3 in yellow. The restart
        // lies one hour ahead and shows as 60 Min.
        String out = run("join Alex", "meta Alex awd.tpa.request Bob", "meta Alex awd.rewards.ready Tagesbonus,Wochenbonus",
            "meta Alex awd.restart.at " + (System.currentTimeMillis() + 3_600_000), "pos Alex world_nether 10.5 70 -3.2 -90",
            "ping Alex 120", "stat Alex PLAY_ONE_MINUTE 73200", "stat Alex DEATHS 3", "tps 16.3", "tick 20", "show Alex");
        // The plug-in's log lines are stripped before comparing. Rows of three spaces are the
        // blank separators that remain, and no money row appears without the economy.
        assertEquals("Alex joined\nsidebar: &fServer\n"
            + "  &7Welt: &fworld_nether\n  &7Position: &f10 70 -4 &8(O)\n   \n"
            + "  &7Ping: &e120 ms &8| &7TPS: &e16,3\n  &7Online: &f1/20\n   \n"
            + "  &7Spielzeit: &f1 Std 1 Min\n  &7Tode: &f3\n   \n"
            + "  &7Belohnungen: &a&lJa\n  &7Bereit (2): &fTagesbonus,Wochenbonus\n  &7Neustart in: &c60 Min\n"
            + "  &7TPA-Anfrage von: &fBob\nbar: none\n", out.replaceAll("\\[awd-hud/INFO].*\n", ""));
        assertTrue(run("perm Alex awd.hud.use false", "tick 20", "show Alex").startsWith("sidebar: none\n"));
    }

    @Test
    void moneyFromVaultOrRowLeftOutWithOneNotice() throws Exception {
        start(true);
        assertTrue(run("join Alex", "money Alex 1234.5", "tick 20", "show Alex").contains("  &7Geld: &f1.234,50 €\n"));
        server.stop();
        start(false);
        String out = run("join Alex", "tick 40", "show Alex");
        assertFalse(out.contains("&7Geld:"), out);
        // Occurrences are counted as split parts minus one, and limit -1 keeps trailing empty
        // parts so that a notice at the very end still counts. Over 40 ticks the notice must
        // appear exactly once.
        assertEquals(1, out.split("Kein Geld-Plugin", -1).length - 1, out);
    }

    @Test
    void targetBarShowsHealthAndHoldsAfterTargetIsLost() throws Exception {
        start(false);
        run("join Alex", "join Bob", "hide Alex Bob");
        // The zombie has 7.5 of 20 health, and 7.5/20 is 0.375. So the bar reads 38% with progress
        // 0.375 in yellow.
        assertTrue(run("look Alex mob zombie 7.5 20 5 -", "tick 24", "show Alex")
            .endsWith("bar: entity.minecraft.zombie 7,5/20 &8(38%) | 0.375 | YELLOW\n"));
        assertTrue(run("look Alex mob skeleton 5 - 5 - &cKnochi", "tick 4", "show Alex")
            .endsWith("bar: &cKnochi 5/5 &8(100%) | 1.0 | GREEN\n"));
        // Bob is hidden from Alex, so he cannot become the target. The bar keeps holding the
        // skeleton, which still ends in GREEN.
        assertTrue(run("look Alex player Bob 3", "tick 8", "show Alex").endsWith("| GREEN\n"));
        // Thirty more ticks without a valid target end the hold and remove the bar.
        assertTrue(run("tick 30", "show Alex").endsWith("bar: none\n"));
        assertTrue(run("look Alex stand 3", "tick 8", "show Alex").endsWith("bar: none\n"));
        assertTrue(run("look Alex mob cow 1 20 30 -", "tick 8", "show Alex").endsWith("bar: none\n"));
    }

    @Test
    void togglesReplyAndComeBackAfterRestart() throws Exception {
        start(false);
        // Each toggle answers with its new state; here both end switched off.
        assertTrue(run("join Alex", "look Alex mob zombie 20 20 5 -", "tick 20", "cmd Alex hud seite", "cmd Alex hud ziel", "show Alex")
            .endsWith("[Alex] &7Rechte Anzeige: &caus\n[Alex] &7Gegner-Anzeige: &caus\nsidebar: none\nbar: none\n"));
        server.stop();
        start(false);
        // After the restart both toggles must still be off: the help lists them as aus and the
        // sidebar stays hidden.
        String help = run("join Alex", "cmd Alex hud", "tick 20", "show Alex");
        assertTrue(help.contains("umschalten: &caus\n[Alex] &f/hud ziel &8- &7Gegner-Anzeige umschalten: &caus"), help);
        assertTrue(help.contains("sidebar: none"), help);
    }

    @Test
    void helpReportsUnknownWordsAndRefusesTheConsole() throws Exception {
        start(false);
        run("join Alex");
        assertTrue(run("cmd Alex hud").startsWith(HELP));
        assertTrue(run("cmd Alex hud status").startsWith(HELP));
        assertTrue(run("cmd Alex hud Quatsch").startsWith("[Alex] &cUnbekannter Unterbefehl: &fQuatsch\n" + HELP));
        // The console holds every permission, so this reply is the plug-in refusing non-players.
        assertEquals("[console] Dieser Befehl ist nur fuer Spieler im Spiel.\n", run("cmd console hud"));
    }

    @Test
    void tabCompletesTheFirstArgumentByPrefix() throws Exception {
        start(false);
        run("join Alex");
        // Prefixes match regardless of case, so Z gives ziel. With no word typed all three come,
        // and a second argument gives none.
        assertEquals("completions: ziel\ncompletions: seite, ziel, hilfe\ncompletions: \n",
            run("tab Alex hud Z", "tab Alex hud", "tab Alex hud seite x"));
    }

    @Test
    void joinDrawsSoonAndQuitHidesTheBar() throws Exception {
        start(false);
        // The sidebar must be drawn within ten ticks of joining.
        assertTrue(run("join Alex", "tick 10", "show Alex").contains("sidebar: &fServer\n"));
        assertTrue(run("look Alex mob zombie 20 20 5 -", "tick 12", "show Alex").contains("bar: entity.minecraft.zombie"));
        String out = run("quit Alex", "show Alex");
        assertTrue(out.startsWith("Alex left\n") && out.endsWith("bar: none\n"), out);
    }
}
