/*
 * Checks the town map and its buildings: the map cursor, and an action's effect on skills, money,
 * mood and energy. It also checks refused actions, the limits on stats, sleeping into a new day,
 * the end after the last day and the gift shop. choose restarts the MIDlet, loads a save, enters a
 * place, picks an action and returns the dialogType shown.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class TownTest extends Phone {
    /** Starts the game again from the given save, enters a building and picks one of its actions. */
    private int choose(byte[] data, int place, int action) throws Exception {
        stop();
        start();
        resume(data);
        enter(place);
        for (int i = 0; i < action; i++) {
            press(RIGHT);
        }
        press(FIRE);
        // dialogType is the outcome: 8 for the action done in actionChangesSkillsMoneyAndTime,
        // other values for refusals.
        return num("dialogType");
    }

    @Test
    public void mapCursorTellsAndEntersBuildings() throws Exception {
        // New game, SOFT_RIGHT to share all points, then FIRE reaches the map.
        press(DOWN, FIRE, SOFT_RIGHT, FIRE);
        waitFor("screen", 3, 1000);
        Thread.sleep(200);
        assertEquals(0xFFFFFF, pixel(124, 10));
        // RIGHT moves the cursor 0 to 1 and DOWN to 4; UP, LEFT, LEFT then give 1, 0 and a wrap to
        // 7, whose building gives menuState 8.
        press(RIGHT, DOWN);
        assertEquals(4, num("cursor"));
        press(UP, LEFT, LEFT);
        assertEquals(7, num("cursor"));
        press(SOFT_RIGHT);
        assertEquals(3, num("dialogType"));
        press(FIRE);
        assertFalse((Boolean) get("inDialog"));
        press(FIRE);
        assertEquals(8, num("menuState"));
    }

    @Test
    public void actionChangesSkillsMoneyAndTime() throws Exception {
        resume(saved(50, 20, 64, 0, 0));
        enter(1);
        press(FIRE);
        assertEquals(8, num("dialogType"));
        assertEquals(45, num("money"));
        // Traits 4/4/12 give skill A 4*40 + 12*30 = 520 from 0, while money drops 50 to 45 and
        // energy 64 to 32.
        assertEquals(4 * 40 + 12 * 30, num("skillA"));
        assertEquals(32, num("energy"));
        press(FIRE, SOFT_RIGHT);
        assertEquals(3, num("dialogType"));
        press(FIRE, DOWN, FIRE);
        assertEquals(0, num("menuState"));
    }

    @Test
    public void validateChoiceRefusesWhatCannotBeDone() throws Exception {
        // Replies are 4 for money 5, 2 for energy 1024, and 16 for energy 1 or for mood 0 at place
        // 1; place 0's second action at mood 0 is still done, with 8.
        assertEquals(4, choose(saved(5, 10, 64, 0, 0), 1, 0));
        assertEquals(2, choose(saved(50, 10, 1024, 0, 0), 1, 0));
        assertEquals(16, choose(saved(50, 10, 1, 0, 0), 0, 1));
        assertEquals(16, choose(saved(50, 0, 64, 0, 0), 1, 0));
        assertEquals(8, choose(saved(50, 0, 64, 0, 0), 0, 1));
    }

    @Test
    public void clampStatsKeepsValuesInRange() throws Exception {
        // Money 16290 is 127*128+34 in saved's two bytes; the action leaves money at 16300, mood
        // at 0, skill C at 10000 from 9900 and skill E at 0 from 100.
        resume(saved(16290, 5, 1024, 0, 0, 0, 0, 9900, 0, 100));
        enter(5);
        press(FIRE);
        assertEquals(16300, num("money"));
        assertEquals(0, num("mood"));
        assertEquals(10000, num("skillC"));
        assertEquals(0, num("skillE"));
    }

    @Test
    public void sleepStartsTheNextDay() throws Exception {
        resume(saved(50, 10, 16, 5, 0));
        enter(0);
        // Sleeping at place 0 moves day 5 to 6 and sets mood to 30 and energy to 1024.
        press(FIRE);
        assertEquals(6, num("dayCounter"));
        assertEquals(30, num("mood"));
        assertEquals(1024, num("energy"));
    }

    @Test
    public void gameEndsAfterTheThirtyFirstDay() throws Exception {
        // Day 30 is the last: sleeping opens screen 5, and leaving it deletes the save and shows
        // the menu with subMenu 2.
        resume(saved(50, 10, 16, 30, 0));
        enter(0);
        press(FIRE);
        waitFor("screen", 5, 1000);
        assertEquals(10, num("cursor"));
        press(FIRE);
        waitFor("screen", 2, 1000);
        assertEquals(2, num("subMenu"));
        assertNull(record());
    }

    @Test
    public void giftShopSellsWhatTheMoneyBuys() throws Exception {
        resume(saved(30, 20, 64, 0, 0));
        enter(5);
        // With money 30 the third gift costs 25 and leaves 5; the first gift then cannot be
        // bought, so the shop stays open and giftCounts[0] stays 0.
        press(RIGHT, FIRE);
        waitFor("screen", 8, 1000);
        press(RIGHT, RIGHT, FIRE);
        assertEquals(3, num("screen"));
        assertEquals(5, num("money"));
        assertEquals(1, ((byte[]) get("giftCounts"))[2]);
        press(RIGHT, FIRE);
        waitFor("screen", 8, 1000);
        press(FIRE);
        assertEquals(8, num("screen"));
        assertEquals(5, num("money"));
        assertEquals(0, ((byte[]) get("giftCounts"))[0]);
        press(SOFT_RIGHT);
        assertEquals(3, num("screen"));
    }
}
