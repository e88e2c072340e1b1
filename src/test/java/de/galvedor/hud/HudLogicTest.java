/*
 * Unit checks of HudLogic's pure helpers on boundary values: placeholder filling, blank-line
 * tidying, time and percentage formats, compass direction and the ping and TPS colour thresholds.
 */
package de.galvedor.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class HudLogicTest {
    @Test
    void fillAndHasEmpty() {
        assertEquals("1/2", HudLogic.fill("{x}/{y}", "x", "1", "y", "2"));
        // A key with no value after it leaves its placeholder untouched.
        assertEquals("{x}", HudLogic.fill("{x}", "x"));
        assertTrue(HudLogic.hasEmpty("TPA: {tpa}", "x", "1", "tpa", ""));
        assertFalse(HudLogic.hasEmpty("{foo}", "tpa", ""));
        assertFalse(HudLogic.hasEmpty("{x}", "x"));
    }

    @Test
    void tidyDropsEdgeAndRepeatedBlanks() {
        assertEquals(List.of("a", " ", "b"), HudLogic.tidy(List.of(" ", "a", " ", " ", "b", " ")));
    }

    @Test
    void playtimeAndCountdown() {
        // 1728000 ticks are 86400 seconds, one day. Negative input gives 0 Min.
        assertEquals("1 T 0 Std", HudLogic.playtime(1_728_000));
        assertEquals("1 Std 1 Min", HudLogic.playtime(73_200));
        assertEquals("0 Min", HudLogic.playtime(-5));
        // 601 rounds up to 11 Min, while 125 still shows its seconds.
        assertEquals("11 Min", HudLogic.countdown(601));
        assertEquals("2 Min 5 s", HudLogic.countdown(125));
        assertEquals("0 s", HudLogic.countdown(-3));
    }

    @Test
    void percentProgressAndLevel() {
        // 0.1 of 20 is 0.5%, which rounds up to 1. A maximum of 0 gives 0 instead of dividing by
        // zero.
        assertEquals(1, HudLogic.percent(0.1, 20));
        assertEquals(38, HudLogic.percent(7.5, 20));
        assertEquals(0, HudLogic.percent(5, 0));
        // Progress is clamped into 0 to 1.
        assertEquals(1f, HudLogic.progress(30, 20));
        assertEquals(0f, HudLogic.progress(-1, 20));
        assertEquals(2, HudLogic.level(51));
        assertEquals(1, HudLogic.level(26));
        assertEquals(0, HudLogic.level(25));
    }

    @Test
    void hpRoundsToOneDecimalWithComma() {
        assertEquals("7,5", HudLogic.hp(7.45));
        // The comma is the decimal mark, and a result of 20.0 drops its decimal.
        assertEquals("20", HudLogic.hp(19.96));
    }

    @Test
    void directionNormalisesAndWraps() {
        assertEquals("O", HudLogic.direction(-90));
        assertEquals("N", HudLogic.direction(180));
        assertEquals("S", HudLogic.direction(350));
    }

    @Test
    void pingAndTpsColours() {
        assertEquals("&a", HudLogic.pingColor(80));
        assertEquals("&e", HudLogic.pingColor(150));
        assertEquals("&c", HudLogic.pingColor(151));
        assertEquals("&a", HudLogic.tpsColor(19));
        assertEquals("&e", HudLogic.tpsColor(15));
        assertEquals("&c", HudLogic.tpsColor(14.9));
    }
}
