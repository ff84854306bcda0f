import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Runs MIDlet1 under MicroEmulator's headless mode in the test JVM and presses the phone's keys. */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {
    }

    /** Starts the MIDlet and waits for its title screen. */
    static MIDlet1 start() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MIDlet1" });
        waitUntil("the title screen", 10000, () -> MIDlet1.instance != null && current() == MIDlet1.instance.menuScreen);
        return MIDlet1.instance;
    }

    /** Starts the MIDlet and goes on from the title to the main menu. */
    static GameCanvas2 menu() {
        start();
        GameCanvas2 menu = MIDlet1.instance.menuScreen;
        waitUntil("the start hint", 10000, () -> num(menu, "scene") == 16);
        press('0');
        waitUntil("the main menu", 5000, () -> num(menu, "screen") == 2);
        return menu;
    }

    /** From the main menu: moves to the menu item and selects it. */
    static void choose(int item) {
        GameCanvas2 menu = (GameCanvas2) current();
        while (num(menu, "menuIndex") != item) {
            press(RIGHT);
        }
        press(SELECT);
    }

    /** From the main menu: the menu item at the given index, then keys through the stage's texts until play. */
    static GameCanvas play(int item) {
        choose(item);
        GameCanvas game = MIDlet1.instance.gameScreen;
        waitUntil("the loading screen", 5000, () -> game.player != null);
        keysUntil("play", () -> is(game, "updating"));
        return game;
    }

    /** Presses a key that play ignores, every 100 ms, until the texts have gone on to what is awaited. */
    static void keysUntil(String what, Condition condition) {
        waitUntil(what, 40000, () -> {
            press('0');
            Thread.sleep(100);
            return condition.holds();
        });
    }

    static Displayable current() {
        return MIDlet1.instance.display.getCurrent();
    }

    static void down(int key) {
        Displayable screen = current();
        if (screen instanceof GameCanvas) {
            ((GameCanvas) screen).keyPressed(key);
        } else {
            ((GameCanvas2) screen).keyPressed(key);
        }
    }

    static void up(int key) {
        Displayable screen = current();
        if (screen instanceof GameCanvas) {
            ((GameCanvas) screen).keyReleased(key);
        } else {
            ((GameCanvas2) screen).keyReleased(key);
        }
    }

    static void press(int key) {
        down(key);
        up(key);
    }

    static void hold(int key, long millis) {
        down(key);
        sleep(millis);
        up(key);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitUntil(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static int num(Object owner, String name) {
        return ((Integer) get(owner, name)).intValue();
    }

    static boolean is(Object owner, String name) {
        return ((Boolean) get(owner, name)).booleanValue();
    }

    /** Record id of the save "pshjj" read as the game wrote it. */
    static DataInputStream record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("pshjj", false);
        byte[] data = store.getRecord(id);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** Writes an int into record id of the save "pshjj", as the game writes its progress. */
    static void save(int id, int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        RecordStore store = RecordStore.openRecordStore("pshjj", false);
        store.setRecord(id, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** A fresh set of inactive enemies, as GameCanvas.loadStage makes them. */
    static void clearEnemies(GameCanvas game) {
        for (int i = 0; i < game.enemies.length; i++) {
            game.enemies[i] = new Enemy(game);
            game.enemies[i].spawn(1, 1, 1);
            game.enemies[i].active = false;
        }
    }

    /** An enemy of the kind dx pixels in front of the player, feet on the player's line, facing him. */
    static Enemy foe(GameCanvas game, int kind, int dx) {
        Enemy foe = game.enemies[0];
        foe.spawn(kind, game.player.x + dx, 0);
        foe.y = game.player.y + game.player.height - foe.height;
        foe.renderY = foe.y;
        foe.facingLeft = true;
        return foe;
    }

    /** Whether the flat colour of a placeholder picture shows on what the screen paints now. */
    static boolean shows(Displayable screen, Image picture) {
        Image shot = Image.createImage(128, 160);
        if (screen instanceof GameCanvas) {
            ((GameCanvas) screen).paint(shot.getGraphics());
        } else {
            ((GameCanvas2) screen).paint(shot.getGraphics());
        }
        int[] colour = new int[1];
        picture.getRGB(colour, 0, 1, 0, 0, 1, 1);
        int[] pixels = new int[128 * 160];
        shot.getRGB(pixels, 0, 128, 0, 0, 128, 160);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour[0]) {
                return true;
            }
        }
        return false;
    }
}
