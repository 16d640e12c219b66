/*
 * Checks how game_2 treats the town's people: browsing them in the park, and the replies a talk, a
 * gift or a date gets. It also checks the affection and costs these change, and the wedding that
 * ends the game. Most tests load a save from Phone.saved, in which all 12 people have traits 7 and
 * one affection value. Each test reads the reply from lastResult. reply restarts the MIDlet for
 * each save, so one test can compare several saves.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class PeopleTest extends Phone {
    static final int FONT = 0x141428, BOY_CLOTHES = 0x3246A0, GIRL_CLOTHES = 0xAA3CAA;

    /** Starts the game again, talks with person 0 of the given save, presses the keys and gives the reply. */
    private int reply(byte[] data, int... keys) throws Exception {
        // Stopping and starting again drops the game loaded by the previous call, so each save is
        // read fresh.
        stop();
        start();
        talk(data);
        press(keys);
        return num("lastResult");
    }

    @Test
    public void meetingBrowsesThePeopleOfTheTown() throws Exception {
        byte[] data = saved(50, 20, 1024, 0, 0);
        data[133] = 7;
        resume(data);
        enter(4);
        press(FIRE);
        waitFor("screen", 11, 1000);
        Thread.sleep(200);
        assertEquals(BOY_CLOTHES, pixel(50, 85));
        // From person 0, two LEFT presses land on person 5, whose picture shows the other clothes
        // colour.
        press(LEFT, LEFT);
        assertEquals(5, num("selectedPerson"));
        Thread.sleep(200);
        assertEquals(GIRL_CLOTHES, pixel(50, 85));
        press(SOFT_RIGHT);
        assertEquals(3, num("screen"));
        // After going back to the map, six LEFT presses before the last FIRE pick person 11 for
        // the talk.
        press(FIRE, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, FIRE);
        waitFor("screen", 4, 1000);
        assertEquals(11, num("selectedPerson"));
    }

    @Test
    public void talkAndGiftsFollowTheirRules() throws Exception {
        byte[] data = saved(50, 20, 1024, 0, 0, 5000, 5000, 5000, 5000, 5000, 5000);
        data[21] = 1;
        data[24] = 1;
        data[25 + 6] = 3;
        talk(data);
        assertTrue(num("lastResult") >= 146 && num("lastResult") <= 155);
        // The talk takes energy from the saved 1024 down to 512.
        assertEquals(512, num("energy"));
        press(FIRE);
        assertTrue(num("lastResult") >= 166 && num("lastResult") <= 195);
        person(0)[6] = 3; // a talk may hint at another wanted gift
        press(RIGHT, FIRE, FIRE);
        // The first gift raises person 0's affection, field 7, from 0 to 2; the next, three places
        // further right, gets 196 and raises it to 8; a third attempt opens screen 9 and leaves 8.
        assertEquals(198, num("lastResult"));
        assertEquals(2, person(0)[7]);
        press(RIGHT, FIRE, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(196, num("lastResult"));
        assertEquals(8, person(0)[7]);
        press(RIGHT, FIRE, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(9, num("screen"));
        assertEquals(8, person(0)[7]);
        press(SOFT_RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(142, num("lastResult"));
        press(LEFT, LEFT);
        // With affection 8 the date choice got 142; the loop counts talks 3 to 7, each getting
        // another reply, and the eighth talk after it gets 142 again.
        for (int talks = 3; talks < 8; talks++) {
            press(FIRE);
            assertNotEquals(142, num("lastResult"));
        }
        press(FIRE);
        assertEquals(142, num("lastResult"));
        press(SOFT_RIGHT);
        assertEquals(3, num("screen"));
        // Leaving returns to the map with menuState 5, the park's place 4 plus one.
        assertEquals(5, num("menuState"));
    }

    @Test
    public void chooseResponseThresholds() throws Exception {
        byte[] data = saved(50, 20, 1024, 0, 35, 10000, 10000);
        data[21] = 1;
        // At affection 35 the gift gets 138 and giftCounts[0] stays 1; at 36 the same gift gets
        // 196, so the step lies between 35 and 36.
        assertEquals(138, reply(data, RIGHT, FIRE, FIRE));
        assertEquals(1, ((byte[]) get("giftCounts"))[0]);
        data[25 + 7] = 36;
        assertEquals(196, reply(data, RIGHT, FIRE, FIRE));
        data[25 + 7] = 110;
        assertEquals(142, reply(data, RIGHT, RIGHT, FIRE));
        // fond sets affection 110 and skill E 900, which is 7*128+4, so byte 12 holds 4.
        byte[] fond = saved(50, 20, 1024, 0, 110, 10000, 10000, 10000, 10000, 900);
        assertEquals(142, reply(fond, LEFT, FIRE));
        // A second LEFT, FIRE in the same talk gets 200.
        press(LEFT, FIRE);
        assertEquals(200, num("lastResult"));
        // Byte 12 set to 14 makes skill E 910, and the same choice now gets 201.
        fond[12] = 14;
        assertEquals(201, reply(fond, LEFT, FIRE));
    }

    @Test
    public void dateRaisesAffectionAndCosts() throws Exception {
        talk(saved(50, 30, 1024, 0, 0, 7000, 7000, 7000, 7000, 7000, 7000));
        press(RIGHT, RIGHT, FIRE);
        waitFor("screen", 10, 1000);
        assertEquals(200, num("lastResult"));
        press(FIRE, SOFT_RIGHT);
        waitFor("screen", 4, 1000);
        press(RIGHT, RIGHT, FIRE, FIRE, RIGHT, FIRE);
        waitFor("screen", 3, 1000);
        // The date takes affection 0 to 10, mood 30 to 15 and money 50 to 35; with traits 4/4/12,
        // skill C loses 4*20 + 12*20 = 320, from 7000 to 6680.
        assertEquals(10, person(0)[7]);
        assertEquals(15, num("mood"));
        assertEquals(35, num("money"));
        assertEquals(7000 - 4 * 20 - 12 * 20, num("skillC"));
        assertEquals(8, num("dialogType"));
    }

    @Test
    public void weddingNamesThePartnerAndEndsTheGame() throws Exception {
        byte[] data = saved(50, 20, 1024, 0, 110, 10000, 10000, 10000, 10000, 910);
        data[133] = 9;
        talk(data);
        press(LEFT, FIRE);
        waitFor("screen", 5, 1000);
        assertEquals(201, num("lastResult"));
        press(FIRE);
        assertEquals(1, num("cursor"));
        Thread.sleep(200);
        // A pixel in the font colour shows text drawn on the ending screen.
        assertEquals(FONT, pixel(37, 39));
        press(FIRE);
        waitFor("screen", 2, 1000);
        assertEquals(2, num("subMenu"));
        // The wedding ends the game: the menu opens with subMenu 2 and the saved record is gone.
        assertNull(record());
    }
}
