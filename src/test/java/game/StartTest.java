package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void end() throws Exception {
        stop();
    }

    @Test
    public void splashThenMainMenu() throws Exception {
        org.microemu.app.Headless.main(new String[] {"game.game_2"});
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
        assertEquals(259, text.getClass().getField("lineCount").getInt(text));
        assertEquals("Select", lines[2]);
        assertEquals("Good luck, and find love!", lines[258]);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        press(UP);
        assertEquals(6, num("cursor"));
        press(FIRE);
        waitFor("screen", -1, 2000);
    }
}
