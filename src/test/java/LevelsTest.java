/*
 * Plays each level from the main menu through Phone.play and steers it with keys. It reads, and
 * sometimes writes, the running scene's private fields by reflection, then waits for the result
 * screen, screen 11. game.result reads 1 while a round goes well or is won, and -1 once it is
 * lost. The deliberate misses shift the right answer by a step within its range, so a miss can
 * never equal the right answer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The seven levels, each played from the main menu to a loss and its result screen, and the rules they score by. */
public class LevelsTest {

    private static Phone playing(int level) throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        phone.play(level);
        return phone;
    }

    private static void awaitResult(Phone phone, int score) throws Exception {
        Phone.await("the result screen", () -> phone.game.screen == 11);
        // The result screen must show the same number in score and in finalScore.
        assertEquals(score, phone.game.score);
        assertEquals(score, phone.game.finalScore);
    }

    /** Waits for the input phase of level 1 and enters the moves, the demonstrated ones where right is true. */
    private static void enterMoves(Phone phone, int right) throws Exception {
        Phone.await("the input phase", () -> phone.scene("phase") == 4);
        int[] expected = (int[]) phone.sceneField("expectedMoves");
        for (int i = 0; i < expected.length; i++) {
            // Moves run 0 to 7 and are entered as keys '1' to '8'. A wrong entry uses the next
            // move round the circle, so an expected 7 goes wrong as 0, which is key '1'.
            phone.press('1' + (i < right ? expected[i] : (expected[i] + 1) % 8));
        }
    }

    @Test
    public void level1RepeatsTheMovesAndGrowsTheSequenceUntilAMistake() throws Exception {
        Phone phone = playing(1);
        enterMoves(phone, 5);
        assertEquals(5, phone.game.score);
        Phone.await("a longer sequence", () -> phone.scene("moveCount") == 6);
        enterMoves(phone, 0);
        // A wholly wrong round ends the level as a loss, keeping the five points already won.
        awaitResult(phone, 5);
        assertEquals(-1, phone.game.result);
    }

    @Test
    public void level1FourOfFiveIsNotEnough() throws Exception {
        Phone phone = playing(1);
        enterMoves(phone, 4);
        awaitResult(phone, 4);
    }

    @Test
    public void level2BalancesWithFourAndSixAndScoresEveryFiveSeconds() throws Exception {
        Phone phone = playing(2);
        long end = System.currentTimeMillis() + 6500;
        int held = 0;
        while (System.currentTimeMillis() < end) {
            // Picks '6' while cursorX is left of the screen's middle and '4' otherwise.
            int key = phone.scene("cursorX") < phone.game.width / 2 ? '6' : '4';
            // Keys go straight to the display so each stays held until the other key is chosen;
            // press() would release it at once. The old key is released first so only one key is
            // ever down.
            if (key != held) {
                phone.display().keyReleased(held);
                phone.display().keyPressed(key);
                held = key;
            }
            Thread.sleep(10);
        }
        phone.display().keyReleased(held);
        assertEquals("balanced until now", 1, phone.game.result);
        assertTrue(phone.game.score >= 1);
        // With no key held, the round is lost, and the result screen keeps whatever was scored.
        Phone.await("the fall", () -> phone.game.result == -1);
        awaitResult(phone, phone.game.score);
    }

    /** Fires when the running meter shows the given bar. */
    private static void stopMeterAt(Phone phone, int bar) throws Exception {
        // The meter shows bar counter / 6, so counter values 18 to 23 all mean bar 3.
        Phone.await("bar " + bar, () -> phone.game.counter / 6 == bar);
        phone.press(Phone.FIRE);
    }

    @Test
    public void level3BreaksTilesWhenPowerAndFocusHitTheirTargets() throws Exception {
        Phone phone = playing(3);
        stopMeterAt(phone, phone.scene("powerTarget"));
        stopMeterAt(phone, phone.scene("focusTarget"));
        Phone.await("another tile", () -> ((int[]) phone.sceneField("tiles")).length == 2);
        assertEquals(2, phone.game.score);
        Phone.await("the next round", () -> phone.scene("stage") == 0 && phone.scene("meterMode") == 1);
        stopMeterAt(phone, phone.scene("powerTarget"));
        // Shifting the target by 9 round the 19 bars, 0 to 18, can never land on it, so the level
        // ends on the two points already scored.
        stopMeterAt(phone, (phone.scene("focusTarget") + 9) % 19);
        awaitResult(phone, 2);
    }

    @Test
    public void level4ScoresTheShownDigitKeepsEachMarkAndEndsPastThirtyPercentMisses() throws Exception {
        Phone phone = playing(4);
        for (int i = 0; i < 5; i++) {
            phone.press('1' + phone.game.scene.current);
        }
        // The next digit round 1 to 9, never the one shown.
        int wrong = '1' + (phone.game.scene.current + 1) % 9;
        phone.press(wrong);
        // The marks move down one place with each press: the miss sits at index 4 now and at index
        // 3 after the next press.
        assertArrayEquals(new int[] {0, 0, 0, 0, 1}, java.util.Arrays.copyOf((int[]) phone.sceneField("wrongFlags"), 5));
        assertEquals(wrong - '0', ((int[]) phone.sceneField("entered"))[4]);
        phone.press('1' + phone.game.scene.current);
        assertArrayEquals(new int[] {0, 0, 0, 1, 0}, java.util.Arrays.copyOf((int[]) phone.sceneField("wrongFlags"), 5));
        phone.press('1' + (phone.game.scene.current + 1) % 9);
        phone.press('1' + phone.game.scene.current);
        phone.press('1' + (phone.game.scene.current + 1) % 9);
        // Three misses in ten presses is 30 percent, which still counts as going well. The fourth
        // miss, four in eleven, goes past that and ends the level with the seven right presses.
        assertEquals("3 misses in 10", 1, phone.game.result);
        phone.press('1' + (phone.game.scene.current + 1) % 9);
        awaitResult(phone, 7);
    }

    @Test
    public void level5PaceDrainsEnergyAndRunningOutScoresNothing() throws Exception {
        Phone phone = playing(5);
        for (int i = 0; i < 25; i++) {
            phone.press(Phone.RIGHT);
        }
        // Twenty-five presses of right bring pace to 120, and '4' lowers it by 5.
        assertEquals(120, phone.scene("pace"));
        phone.press('4');
        assertEquals(115, phone.scene("pace"));
        assertTrue(phone.scene("progress") > 0);
        awaitResult(phone, 0);
        assertEquals(-1, phone.game.result);
    }

    @Test
    public void level5ReachingTheTopScoresAHundredLessTheSeconds() throws Exception {
        Phone phone = playing(5);
        phone.press('6', '6', '6', '6', '6', '6', '6');
        // progress is set close to the top by reflection, so the test does not have to climb.
        phone.setScene("progress", 1190);
        Phone.await("the top", () -> phone.game.result == 1);
        int seconds = phone.game.seconds;
        Phone.await("the result screen", () -> phone.game.screen == 11);
        // The score is 100 less the seconds at which the top was reached; for example, 3 seconds
        // give 97.
        assertEquals(100 - seconds, phone.game.finalScore);
        assertTrue(phone.game.finalScore > 90);
    }

    @Test
    public void level5ReachingTheTopAfterAHundredSecondsScoresNothing() throws Exception {
        Phone phone = playing(5);
        phone.press('6', '6', '6', '6', '6', '6', '6');
        // 150 seconds is past a hundred, so the score must be 0, not -50.
        phone.game.seconds = 150;
        phone.setScene("progress", 1190);
        Phone.await("the top", () -> phone.game.result == 1);
        awaitResult(phone, 0);
    }

    @Test
    public void level6LiftsWhenPowerAndTimingHitAndAMissEndsIt() throws Exception {
        Phone phone = playing(6);
        stopMeterAt(phone, phone.scene("powerTarget"));
        stopMeterAt(phone, phone.scene("timingTarget"));
        assertEquals(2, phone.game.score);
        assertEquals(16, phone.scene("speed"));
        Phone.await("the next lift", () -> phone.scene("meterMode") == 2);
        // A shift of 9 within the 19 bars always misses the power target.
        stopMeterAt(phone, (phone.scene("powerTarget") + 9) % 19);
        stopMeterAt(phone, phone.scene("timingTarget"));
        awaitResult(phone, 2);
    }

    /** Fires twice, a low power, once the swinging dial is within the given angles. */
    private static void jumpAt(Phone phone, int low, int high) throws Exception {
        // Waits until the dial stands still (advancing 0) within the given angles, with jumpState
        // 0 or 6.
        Phone.await("the dial between " + low + " and " + high,
                () -> phone.scene("advancing") == 0 && phone.scene("angle") >= low && phone.scene("angle") <= high
                        && (phone.scene("jumpState") == 0 || phone.scene("jumpState") == 6));
        // Both presses go straight to the display, with none of press()'s waits between them.
        phone.display().keyPressed(Phone.FIRE);
        phone.display().keyPressed(Phone.FIRE);
    }

    @Test
    public void level7LandsOnTheMarkAndLosesALifeForEachFall() throws Exception {
        Phone phone = playing(7);
        jumpAt(phone, 78, 90);
        // An angle of 78 to 90 lands on the mark, worth two points.
        Phone.await("the landing", () -> phone.game.score == 2);
        Phone.await("the next roof", () -> phone.scene("section") == 2);
        for (int lives = 2; lives >= 0; lives--) {
            // An angle of 0 to 8 is a fall that costs one life; three falls take lives from 2 down
            // to 0 and end the level on the two points from the landing.
            jumpAt(phone, 0, 8);
            final int left = lives;
            Phone.await("a fall", () -> phone.scene("lives") == left);
        }
        awaitResult(phone, 2);
    }
}
