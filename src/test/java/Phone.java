import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** GameMIDlet booted in MicroEmulator headless from the project's JAD, driven with the phone's keys. */
final class Phone {
    /**
     * These are the game-key codes of MicroEmulator's default device. STAR and HASH are the
     * characters '*' and '#'.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int STAR = 42;
    static final int HASH = 35;

    final GameMIDlet midlet;
    final Game game;

    /** Boots with the JAD's Score-URL pointed at the given port on this machine. */
    Phone(int scorePort) throws Exception {
        // This copies the project's JAD with only Score-URL rewritten, so score traffic goes to
        // the given local port.
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter writer = new FileWriter(jad)) {
            for (String line : java.nio.file.Files.readAllLines(new File("Game.jad").toPath())) {
                writer.write(line.startsWith("Score-URL:") ? "Score-URL: http://localhost:" + scorePort + "/scores\n" : line + "\n");
            }
        }
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // The canvas becomes current in startApp. Waiting for it makes game the live canvas.
        await("the game on screen", () -> Display.getDisplay(midlet).getCurrent() instanceof Game);
        game = (Game) Display.getDisplay(midlet).getCurrent();
    }

    Phone() throws Exception {
        // Port 1 is used, where no score server is expected to listen.
        this(1);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key, waits until the phone has handled both, then gives the game two frames to see it. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            DisplayAccess display = display();
            AtomicBoolean handled = new AtomicBoolean();
            display.keyPressed(key);
            display.keyReleased(key);
            // callSerially runs after the events already queued, so once handled is set, both key
            // events are done.
            display.getDisplay().callSerially(() -> handled.set(true));
            // The wait also ends when a key has ended the MIDlet.
            await("the key handled", () -> handled.get() || MIDletBridge.getCurrentMIDlet() != midlet);
            Thread.sleep(130);
        }
    }

    void command(Command command) {
        display().commandAction(command, current());
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Each wait gives up after 60 seconds and polls every 5 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Splash, story and title, as a player passes them, up to the main menu. */
    void toMenu() throws Exception {
        // A counter of 100 means the story's text has fully opened.
        await("the story, fully opened", () -> game.screen == 0 && game.counter >= 100);
        press(FIRE);
        await("the title", () -> game.screen == -10);
        press(FIRE);
        await("the main menu", () -> game.screen == 1 && game.menu.page == 0);
    }

    /** From the main menu: Start Game, the level, the loading screen, and fire once it is loaded. */
    void play(int level) throws Exception {
        press(FIRE);
        for (int i = 1; i < level; i++) {
            press(DOWN);
        }
        press(FIRE);
        // A counter of 20 on screen -3 means the level is loaded. FIRE before that is ignored.
        await("the level loaded", () -> game.screen == -3 && game.counter == 20);
        press(FIRE);
        await("play", () -> game.screen == 3);
    }

    /** A field of the running level's scene, which is an anonymous class. */
    Object sceneField(String name) throws Exception {
        // getDeclaredField sees only the anonymous class's own fields, not those declared in Scene
        // such as current.
        Field field = game.scene.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game.scene);
    }

    int scene(String name) throws Exception {
        // The field must be an int, which reflection returns boxed as an Integer.
        return ((Integer) sceneField(name)).intValue();
    }

    void setScene(String name, int value) throws Exception {
        Field field = game.scene.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(game.scene, Integer.valueOf(value));
    }
}
