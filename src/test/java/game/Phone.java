package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Runs game.game_2 in MicroEmulator's headless device and plays it through its keys; a test class extends it. */
class Phone {
    /**
     * Negative device key codes for the soft keys, FIRE and the arrows; press() hands them
     * straight to the display's keyPressed.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * The store the game saves in; save() and record() must both use this name.
     */
    static final String STORE = "DatingValRecord";

    /** Starts the MIDlet as the phone does and waits through the splash for the main menu. */
    static void start() throws Exception {
        Headless.main(new String[] {"game.game_2"});
        // Screen 2 is the main menu, reached only after the splash.
        waitFor("screen", 2, 10000);
    }

    @Before
    public void begin() throws Exception {
        start();
    }

    @After
    public void end() throws Exception {
        stop();
    }

    /** Ends the MIDlet as the menu's Exit does (screen 6), so that its thread is gone before the next start. */
    static void stop() throws Exception {
        Object game = game();
        if (game != null) {
            Field field = game.getClass().getDeclaredField("screen");
            field.setAccessible(true);
            // The field is a byte, so setByte is needed; screen 6 ends the MIDlet the way Exit
            // does.
            field.setByte(game, (byte) 6);
            // num() gives -1 once game() is null, so this waits for the MIDlet to be gone.
            waitFor("screen", -1, 5000);
        }
    }

    /** The running GameScreen, as MicroEmulator's class loader made it, or null once the MIDlet has ended. */
    static Object game() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    static Object get(String name) throws Exception {
        Object game = game();
        if (game == null) {
            return null;
        }
        // getDeclaredField sees only fields declared on the running class itself, not inherited
        // ones; a wrong name throws NoSuchFieldException.
        Field field = game.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    /** A number field of the game; -1 when the MIDlet is not running. */
    static int num(String name) throws Exception {
        Number value = (Number) get(name);
        // Any number field (byte, short, int) reads the same way; a null from get() becomes -1.
        return value == null ? -1 : value.intValue();
    }

    static byte[] person(int id) throws Exception {
        // This is the live row, not a copy, so writing into it changes the running game.
        return ((byte[][]) get("people"))[id];
    }

    /** Holds each key down for a few frames, as a player's thumb does. */
    static void press(int... codes) throws Exception {
        // Unlike game(), this does not check for an ended MIDlet; pressing after stop() throws
        // NullPointerException.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int code : codes) {
            display.keyPressed(code);
            // The 120 ms down and 100 ms up give the game's loop time to see both the press and
            // the release before the next key.
            Thread.sleep(120);
            display.keyReleased(code);
            Thread.sleep(100);
        }
    }

    /** Waits until the game's field holds the value; -1 stands for the MIDlet having ended. */
    static void waitFor(String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms; when time runs out, the final assert reports the field's name and its
        // last value.
        while (num(name) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(name, value, num(name));
    }

    /** The colour of one pixel of the phone's screen. */
    static int pixel(int x, int y) throws Exception {
        Field field = J2SEDeviceDisplay.class.getDeclaredField("context");
        field.setAccessible(true);
        int[] rgb = new int[1];
        ((EmulatorContext) field.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
                .getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * A saved game in the 134-byte layout of saveGame: traits 4/4/12, skills A to F as given (the rest 0),
     * 12 people who like every skill (traits 7) with the given affection; person i's field j is at 25+9*i+j.
     */
    static byte[] saved(int money, int mood, int energy, int day, int affection, int... skills) {
        byte[] data = new byte[134];
        data[0] = 4;
        data[1] = 4;
        data[2] = 12;
        for (int i = 0; i < skills.length; i++) {
            // Numbers are stored as two bytes, high = n/128 and low = n%128: 1024 gives 8, 0 and
            // 5000 gives 39, 8. Each must stay below 16384 for the high byte to fit a signed byte.
            data[3 + 2 * i] = (byte) (skills[i] / 128);
            data[4 + 2 * i] = (byte) (skills[i] % 128);
        }
        data[15] = (byte) mood;
        data[16] = (byte) (money / 128);
        data[17] = (byte) (money % 128);
        data[18] = (byte) (energy / 128);
        data[19] = (byte) (energy % 128);
        data[20] = (byte) day;
        // Twelve people of 9 bytes fill bytes 25 to 132, so byte 133 and bytes 21 to 24 stay 0
        // unless a test sets them.
        for (int i = 0; i < 12; i++) {
            // Field 0 splits people 0-5 and 6-11 into two groups of six; field 5 is 7 and field 7
            // is the affection.
            byte[] person = {(byte) (i / 6), (byte) (i % 3), (byte) (i % 5), (byte) (i % 3), (byte) i, 7, 0, (byte) affection, 0};
            System.arraycopy(person, 0, data, 25 + 9 * i, 9);
        }
        return data;
    }

    static void save(byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        // A fresh store's first record gets id 1, the id record() reads; later saves overwrite
        // that record.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /** The saved record, or null when there is none. */
    static byte[] record() throws Exception {
        // Any failure, including a missing store (created only when asked), reads as no record.
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the given game, picks Continue on the main menu and waits for the town map. */
    static void resume(byte[] data) throws Exception {
        save(data);
        press(DOWN, DOWN, FIRE);
        waitFor("screen", 3, 3000);
    }

    /** From the town map: walks to the building at map cursor place and enters it. */
    static void enter(int place) throws Exception {
        for (int i = 0; i < place; i++) {
            press(RIGHT);
        }
        press(FIRE);
        // menuState numbers the buildings from 1 (0 is the map), so place 0 waits for 1.
        waitFor("menuState", place + 1, 2000);
    }

    /** Resumes the given game and starts a talk with person 0 in the park. */
    static void talk(byte[] data) throws Exception {
        resume(data);
        enter(4);
        press(FIRE);
        // Screen 11 lists the park's people, and FIRE picks the one shown first, person 0; screen
        // 4 is the talk.
        waitFor("screen", 11, 2000);
        press(FIRE);
        waitFor("screen", 4, 2000);
    }
}
