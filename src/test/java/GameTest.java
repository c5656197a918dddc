/*
 * Drives the Game canvas through a booted Phone with real key presses, then checks its public
 * state. The screen codes used are -1 splash, 0 story, -10 title, 1 menu, -3 loading and 3 play.
 * The menu.page codes are 0 main menu, 20 level choice, -20 and -200 instructions, 5 about and 99
 * pause menu. Each test starts a new MIDlet, so no setting carries over from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What the Game canvas does outside the levels, each driven from the start as a player would. */
public class GameTest {

    @Test
    public void startShowsSplashStoryAndTitleThenTheMenuWithMusic() throws Exception {
        Phone phone = new Phone();
        Game game = phone.game;
        assertEquals(-1, game.screen);
        Phone.await("the splash's progress bar", () -> game.counter > 50 && game.screen == -1);
        // On the story screen, score holds the page number, so down and up turn the page.
        Phone.await("the story's first page", () -> game.screen == 0 && game.score == 1);
        phone.press(Phone.DOWN);
        assertEquals(2, game.score);
        phone.press(Phone.UP);
        assertEquals(1, game.score);
        phone.toMenu();
        assertEquals(Player.STARTED, game.player.getState());

        // With no music data there is no tune to play; the rest of the test checks that the return
        // to the main menu copes with that.
        game.musicData = null;
        phone.press(Phone.DOWN, Phone.FIRE);
        // Called on the test thread instead of through the phone, so any exception from the
        // missing music fails this test instead of staying on the event thread.
        game.keyPressed(Phone.FIRE);
        assertEquals("without a music player the menu still opens", 0, game.menu.page);
        assertNull(game.player);
    }

    @Test
    public void mainMenuWrapsAndTogglesTheMusic() throws Exception {
        Phone phone = new Phone();
        Game game = phone.game;
        phone.toMenu();
        phone.press(Phone.UP);
        // Up from the first item wraps round to the last, index 6, so the menu has seven items.
        assertEquals(6, game.menu.selected);
        phone.press(Phone.DOWN);
        assertEquals(0, game.menu.selected);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // The third item's label names what pressing it will do: with the music stopped it offers
        // Sound on.
        assertEquals("Sound on", game.menu.items[2]);
        assertFalse(game.player.getState() == Player.STARTED);
        phone.press(Phone.FIRE);
        assertEquals("Sound off", game.menu.items[2]);
        assertEquals(Player.STARTED, game.player.getState());
    }

    @Test
    public void instructionsListEachLevelsPagesAndGoBack() throws Exception {
        Phone phone = new Phone();
        Game game = phone.game;
        phone.toMenu();
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(-20, game.menu.page);
        // From the instructions list, down and fire open one level's pages, with the level number
        // in level and the page in score.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(-200, game.menu.page);
        assertEquals(1, game.level);
        phone.press(Phone.DOWN);
        assertEquals("levels 1 and 2 have one page", 1, game.score);
        phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(3, game.level);
        phone.press(Phone.DOWN);
        assertEquals(2, game.score);
        phone.press(Phone.UP);
        assertEquals(1, game.score);
        phone.press(Phone.FIRE);
        assertEquals(-20, game.menu.page);
        // Fire leaves a level's pages for the list; fire on the list goes to the main menu, whose
        // music starts again.
        phone.press(Phone.FIRE);
        assertEquals(0, game.menu.page);
        assertEquals(Player.STARTED, game.player.getState());
    }

    @Test
    public void aboutPageReturnsToTheMenuOnFire() throws Exception {
        Phone phone = new Phone();
        Game game = phone.game;
        phone.toMenu();
        // Two ups from the first item wrap to index 5, About, whose page number is the same.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(5, game.menu.page);
        phone.press(Phone.DOWN);
        assertEquals(5, game.menu.page);
        phone.press(Phone.FIRE);
        assertEquals(0, game.menu.page);
    }

    @Test
    public void startGameLoadsTheChosenLevelAndFireStartsPlayOnlyOnceLoaded() throws Exception {
        Phone phone = new Phone();
        Game game = phone.game;
        phone.toMenu();
        phone.press(Phone.FIRE);
        assertEquals(20, game.menu.page);
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(-3, game.screen);
        assertEquals(2, game.level);
        assertFalse(game.player != null && game.player.getState() == Player.STARTED);
        phone.press(Phone.FIRE);
        assertEquals("fire during loading does nothing", -3, game.screen);
        // A counter of 20 marks the level as loaded; only then does fire start play, with score
        // reset and the scene built.
        Phone.await("the level loaded", () -> game.counter == 20);
        phone.press(Phone.FIRE);
        assertEquals(3, game.screen);
        assertEquals(0, game.score);
        assertTrue(game.scene != null);
    }

    @Test
    public void pauseKeysAndThePauseMenu() throws Exception {
        Phone phone = new Phone();
        Game game = phone.game;
        phone.toMenu();
        phone.play(4);
        // The right soft key toggles the pause; waiting over two seconds shows that seconds does
        // not advance while paused.
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(game.paused);
        int seconds = game.seconds;
        Thread.sleep(2200);
        assertEquals("time stands while paused", seconds, game.seconds);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(game.paused);

        // The left soft key opens the pause menu; its first item, Continue, resumes play unpaused.
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, game.screen);
        assertEquals(99, game.menu.page);
        phone.press(Phone.FIRE);
        assertEquals("Continue", 3, game.screen);
        assertFalse(game.paused);

        // On level 4 the shown digit is scene.current, and the key '1' plus that digit scores one
        // point.
        phone.press('1' + game.scene.current);
        assertEquals(1, game.score);
        // Star also opens the pause menu; its second item, New Game, reloads the level as a new
        // scene object.
        phone.press(Phone.STAR, Phone.DOWN, Phone.FIRE);
        assertEquals("New Game", -3, game.screen);
        Scene old = game.scene;
        Phone.await("the level reloaded", () -> game.counter == 20);
        assertNotSame(old, game.scene);
        phone.press(Phone.FIRE);
        assertEquals(0, game.score);

        phone.press(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("Main Menu", 1, game.screen);
        assertEquals(0, game.menu.page);
        assertEquals(Player.STARTED, game.player.getState());

        phone.play(1);
        // Up from the first pause item wraps to its last, which ends the MIDlet just as Exit does
        // on the main menu.
        phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        Phone.await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    @Test
    public void mainMenuWithTheSoundOffComesBackSilentFromThePauseMenu() throws Exception {
        Phone phone = new Phone();
        Game game = phone.game;
        phone.toMenu();
        // Turns the sound off on item 2, then two ups bring the selection back to Start Game.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.UP);
        phone.play(2);
        phone.press(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(0, game.menu.page);
        assertEquals("Sound on", game.menu.items[2]);
        assertFalse(game.player.getState() == Player.STARTED);
    }

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        phone.press(Phone.UP, Phone.FIRE);
        Phone.await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
