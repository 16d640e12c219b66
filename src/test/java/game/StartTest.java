/*
 * Checks the MIDlet's start and splash, its text reader, a picture drawn after unload, and pausing
 * and exiting. The class does not extend Phone, so no game runs before a test. Each test starts
 * one itself through Headless.main or Phone.start, and end stops it after.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @After
    public void end() throws Exception {
        stop();
    }

    @Test
    public void splashThenMainMenu() throws Exception {
        org.microemu.app.Headless.main(new String[] {"game.game_2"});
        // Screen 1 is the splash; it must show within 2 seconds and give way to screen 2 within 5
        // more.
        waitFor("screen", 1, 2000);
        Thread.sleep(300);
        assertEquals(0xFAC83C, pixel(64, 64));
        waitFor("screen", 2, 5000);
        Thread.sleep(200);
        assertEquals(0xC82850, pixel(64, 10));
        assertEquals(0xF0AABE, pixel(64, 100));
        assertEquals(0, num("subMenu"));
    }

    @Test
    public void readerHoldsEveryTextLine() throws Exception {
        start();
        Object text = get("textRenderer");
        String[] lines = (String[]) text.getClass().getField("lines").get(text);
        // lines and lineCount are public, so getField reads them; 259 lines run from index 0 to
        // 258.
        assertEquals(259, text.getClass().getField("lineCount").getInt(text));
        assertEquals("Select", lines[2]);
        assertEquals("Good luck, and find love!", lines[258]);
    }

    /** A file without the game's section, a header without its bracket or a section without an end stops the reader. */
    @Test(timeout = 30000)
    public void readerStopsAtTheEndOfTheFile() throws Exception {
        // The timeout fails the test if a reader loops instead of stopping.
        start();
        // language is static and shared, so it is set back to en before the next readers and later
        // tests.
        game_2.language = "fr";
        assertEquals(0, new MultiOutPut(128, 128, 1, 0, "/level/trad.txt").lineCount);
        game_2.language = "en";
        assertEquals(0, new MultiOutPut(128, 128, 1, 0, "/level/open.txt").lineCount);
        MultiOutPut text = new MultiOutPut(128, 128, 1, 0, "/level/unended.txt");
        // The section without an end keeps the one line it read.
        assertEquals(1, text.lineCount);
        assertEquals("Hi", text.lines[0]);
    }

    @Test
    public void pictureUnloadedFromItsAlternateDrawsItsOwnFrames() throws Exception {
        start();
        Image2 picture = new Image2("/gfx/buildings.png", 4, 2, true);
        // alternateImage is pointed at the picture's own image before unload; frame 3 drawn at the
        // origin must still give the expected colour at pixel 0,0.
        picture.alternateImage = picture.image;
        picture.unload();
        Image screen = Image.createImage(128, 128);
        picture.drawFrame(screen.getGraphics(), 0, 0, 3);
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0x966446, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void resumeAfterAPauseKeepsTheRunningGame() throws Exception {
        start();
        press(DOWN);
        Object game = game();
        int cursor = num("cursor");
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // pauseApp then startApp must keep the same GameScreen object with its screen and cursor,
        // not build a new game.
        access.pauseApp();
        access.startApp();
        Thread.sleep(500);
        assertSame(game, game());
        assertEquals(2, num("screen"));
        assertEquals(cursor, num("cursor"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        // UP from the starting entry wraps to entry 6, and FIRE there ends the MIDlet, seen as -1.
        press(UP);
        assertEquals(6, num("cursor"));
        press(FIRE);
        waitFor("screen", -1, 2000);
    }
}
