/*
 * Plays the main menu of game_2 through Phone's keys and reads the outcome from the game's fields.
 * It covers the tutorial's timed pages, the two-page Help and About entries, and New game point
 * sharing with the town it builds. It also covers the save the building menu writes and Continue
 * reads back, and repeated new games after a loaded save. Phone starts the MIDlet before each test
 * and stops it after, so each one begins on screen 2.
 */
package game;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MenuTest extends Phone {
    @Test
    public void tutorialPlaysItsPagesThenReturnsToTheMenu() throws Exception {
        press(FIRE);
        waitFor("screen", 13, 1000);
        // The tutorial pages step on by time alone: introStep must reach 3 within 50 seconds, then
        // screen 2 returns within 30 more without a key.
        waitFor("introStep", 3, 50000);
        waitFor("screen", 2, 30000);
        press(FIRE);
        waitFor("screen", 13, 1000);
        // On a second run SOFT_RIGHT cuts the tutorial short, back to screen 2 within half a
        // second.
        press(SOFT_RIGHT);
        waitFor("screen", 2, 500);
    }

    @Test
    public void helpAndAboutTurnTheirTwoPages() throws Exception {
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, num("subMenu"));
        // SOFT_LEFT turns to the second page and sets cursor to 1; FIRE then closes the entry.
        press(SOFT_LEFT);
        assertEquals(1, num("cursor"));
        press(FIRE);
        assertEquals(0, num("subMenu"));
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(2, num("subMenu"));
        press(SOFT_RIGHT);
        assertEquals(0, num("subMenu"));
    }

    @Test
    public void newGameGoesOnOnlyWhenEveryPointIsShared() throws Exception {
        press(DOWN, FIRE);
        waitFor("screen", 7, 1000);
        press(FIRE);
        assertEquals(7, num("screen"));
        // Eleven presses against a cap of 10 show that pointsA stops at 10.
        for (int i = 0; i < 11; i++) {
            press(RIGHT);
        }
        assertEquals(10, num("pointsA"));
        press(DOWN);
        for (int i = 0; i < 10; i++) {
            press(RIGHT);
        }
        assertEquals(0, num("pointsFree"));
        // pointsFree is 0 but pointsC is still 0, and screen 7 stays; after LEFT, DOWN, RIGHT
        // moves one point from B to C (10/9/1), FIRE goes on to the town.
        press(FIRE);
        assertEquals(7, num("screen"));
        press(LEFT, DOWN, RIGHT, FIRE);
        waitFor("screen", 3, 1000);
        assertEquals(1, num("pointsC"));
        byte[][] people = (byte[][]) get("people");
        // Persons 0 to 5 get field 0 = 0 and persons 6 to 11 get 1; within each group of six,
        // every pair differs in field 4 and in the triple of fields 1 to 3.
        for (int x = 0; x < 12; x++) {
            assertEquals(x / 6, people[x][0]);
            for (int z = x / 6 * 6; z < x / 6 * 6 + 6; z++) {
                if (z != x) {
                    assertNotEquals(people[x][4], people[z][4]);
                    assertFalse(Arrays.equals(Arrays.copyOfRange(people[x], 1, 4), Arrays.copyOfRange(people[z], 1, 4)));
                }
            }
        }
        assertEquals(0, num("dayCounter"));
        assertEquals(50, num("money"));
        assertEquals(20, num("mood"));
    }

    @Test
    public void saveAndQuitWritesWhatContinueReads() throws Exception {
        press(DOWN, DOWN, FIRE);
        assertEquals(2, num("screen"));
        assertTrue(num("dialogTimer") > 0);
        // saved leaves bytes 21, 24 and 133 at 0; setting them checks that the record written
        // later carries them back unchanged.
        byte[] data = saved(1234, 17, 256, 9, 30, 100, 200, 300, 400, 500, 600);
        data[21] = 1;
        data[24] = 4;
        data[133] = 3;
        save(data);
        press(FIRE);
        waitFor("screen", 3, 2000);
        assertEquals(1234, num("money"));
        assertEquals(9, num("dayCounter"));
        assertEquals(600, num("skillF"));
        // Place 0's SOFT_RIGHT opens dialog type 1, whose second choice writes the record and
        // returns to the menu.
        enter(0);
        press(SOFT_RIGHT);
        assertEquals(1, num("dialogType"));
        press(DOWN, FIRE);
        waitFor("screen", 2, 1000);
        assertArrayEquals(data, record());
    }

    @Test
    public void newGameStartsAfreshWithTastesForEveryone() throws Exception {
        byte[] data = saved(50, 20, 1024, 2, 0);
        data[21] = 3;
        resume(data);
        // Five rounds of quitting and starting anew after one loaded save at day 2 must each reset
        // the day and gift counts and give all 12 people a positive field 5.
        for (int game = 0; game < 5; game++) {
            enter(0);
            press(SOFT_RIGHT, DOWN, FIRE);
            waitFor("screen", 2, 1000);
            // SOFT_RIGHT on the sharing screen spends all 20 points, so FIRE can start at once.
            press(DOWN, FIRE, SOFT_RIGHT);
            assertEquals(20, num("pointsA") + num("pointsB") + num("pointsC"));
            press(FIRE);
            waitFor("screen", 3, 1000);
            assertEquals(0, num("dayCounter"));
            assertArrayEquals(new byte[4], (byte[]) get("giftCounts"));
            for (int i = 0; i < 12; i++) {
                assertTrue(person(i)[5] > 0);
            }
        }
    }
}
