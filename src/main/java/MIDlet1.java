/*
 * Shows a menu canvas first and later swaps in a game canvas, keeping one static instance so quit
 * can reach the MIDlet from anywhere; each switch drops the reference to the screen left behind.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet {

    public static MIDlet1 instance;

    public GameCanvas gameScreen = new GameCanvas();
    public GameCanvas2 menuScreen = new GameCanvas2(true);
    public Display display;

    public boolean paused = false;

    public MIDlet1() {
        // Set before any other call, because quit dereferences instance.
        instance = this;
        display = Display.getDisplay(this);
    }

    public void startApp() {
        dispatch(0);

        if (menuScreen != null) {
            display.setCurrent(menuScreen);
        } else {
            display.setCurrent(gameScreen);
        }

    }

    public final void showGame() {

        if (gameScreen == null) {
            gameScreen = new GameCanvas();
        }

        display.setCurrent(gameScreen);
        // The menu is never rebuilt, so showMenu after this leaves the display unchanged.
        menuScreen = null;
        gameScreen.startGameThread();
    }

    public final void showMenu() {
        gameScreen = null;
        if (menuScreen != null) {
            display.setCurrent(menuScreen);
        }
    }

    public void pauseApp() {
        // Pausing ends the app rather than suspending it; quit then clears instance.
        MIDlet1.quit();

    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    // No codes are handled; every value falls through.
    public static void dispatch(int code) {
        switch (code) {
        }
    }
}
