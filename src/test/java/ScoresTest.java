/*
 * Tests score handling by driving a simulated phone: playing to a known score, then entering a
 * name and choosing whether to submit it to the global list. Submission goes to a ScoreServer
 * child process started per test on a free port, and the tests read the Global Scorecard back from
 * it. The server field holds that process so the @After method can stop it. Most tests follow one
 * order: scoreThree, a key choosing the submit answer, enterName, then awaiting the menu or an
 * alert.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

/** Name entry, the local top five, submission to the score server stand-in and the Global Scorecard. */
public class ScoresTest {
    /**
     * Stays null in tests that start no server, which is why stopServer checks it.
     */
    private Process server;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Binding port 0 lets the operating system pick an unused port; the socket is closed before
     * returning so the server process can bind that number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts stubs/ScoreServer.java as the README does, and waits until it listens. */
    private int startServer() throws Exception {
        int port = freePort();
        // Runs the single source file with the same JVM that runs the tests, and inheritIO puts
        // the server's output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port).inheritIO().start();
        // A refused connection throws IOException, meaning the server is not listening yet, so
        // polling continues.
        Phone.await("the score server", () -> {
            try (Socket socket = new Socket("localhost", port)) {
                return true;
            } catch (java.io.IOException notYet) {
                return false;
            }
        });
        return port;
    }

    private static String serverList(int port) throws Exception {
        try (InputStream input = new URL("http://localhost:" + port + "/scores").openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // response body.
            return new Scanner(input, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Plays level 4 to a loss with a score of 3, then leaves the result screen for the submit prompt. */
    private static void scoreThree(Phone phone) throws Exception {
        phone.toMenu();
        phone.play(4);
        for (int i = 0; i < 3; i++) {
            phone.press('1' + phone.game.scene.current);
        }
        // With current 8, (8 + 1) % 9 is 0, so key '1' is pressed twice; per the javadoc this ends
        // the game in a loss.
        phone.press('1' + (phone.game.scene.current + 1) % 9, '1' + (phone.game.scene.current + 1) % 9);
        // The result screen appears asynchronously, so it is polled for rather than asserted.
        Phone.await("the result screen", () -> phone.game.screen == 11);
        phone.press(Phone.FIRE);
        assertEquals(6, phone.game.screen);
    }

    private static void enterName(Phone phone, String name) {
        SettingsScreen form = phone.game.settingsScreen;
        assertSame(form, phone.current());
        // Fills the field directly, then fires the OK command as the user would.
        form.nameField.setString(name);
        phone.command(form.okCommand);
    }

    private static void awaitMenu(Phone phone) throws Exception {
        Phone.await("the main menu", () -> phone.current() == phone.game && phone.game.screen == 1 && phone.game.menu.page == 0);
    }

    @Test
    public void noKeepsTheScoreInTheLocalTopFive() throws Exception {
        Phone phone = new Phone();
        assertArrayEquals(new String[] {"---", "---", "---", "---", "---"}, phone.midlet.names);
        scoreThree(phone);
        phone.press(Phone.HASH);
        enterName(phone, "Ann");
        awaitMenu(phone);
        // Clearing names before reloading shows the values come from storage, not from memory.
        phone.midlet.names = null;
        phone.midlet.loadScores();
        assertEquals("Ann", phone.midlet.names[0]);
        assertEquals(3, phone.midlet.scores[0]);
        assertEquals("---", phone.midlet.names[1]);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("Top Score", 2, phone.game.menu.page);
    }

    @Test
    public void yesSendsNameCountryAndScoreAndTheScorecardShowsThem() throws Exception {
        int port = startServer();
        Phone phone = new Phone(port);
        scoreThree(phone);
        phone.press(Phone.STAR);
        assertEquals(10, phone.game.screen);
        phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals("Bangladesh", phone.midlet.country);
        enterName(phone, "Ann");
        awaitMenu(phone);
        // The server stores one tab-separated line per entry, so this confirms the name, country
        // and score that were posted.
        assertEquals("Ann\tBangladesh\t3\n", serverList(port));
        assertEquals(3, phone.midlet.scores[0]);

        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.STAR);
        ScorecardScreen scorecard = phone.game.scorecardScreen;
        assertSame(scorecard, phone.current());
        // The scorecard fills asynchronously after its fetch, so its size is polled.
        Phone.await("the list", () -> scorecard.size() == 1);
        assertEquals("1. Ann, Bangladesh: 3\n", ((StringItem) scorecard.get(0)).getText());
        phone.command(scorecard.backCommand);
        Phone.await("the game again", () -> phone.current() == phone.game);
    }

    @Test
    public void theScorecardListsBestFirst() throws Exception {
        int port = startServer();
        Phone phone = new Phone(port);
        // Posts in the three-line body the server parses, lower score first, so the best-first
        // order must come from the server.
        for (String entry : new String[] {"Bo\nPeru\n4\n", "Cy\nChina\n12\n"}) {
            java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL("http://localhost:" + port + "/scores").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(entry.getBytes(StandardCharsets.UTF_8));
            assertEquals(200, post.getResponseCode());
        }
        phone.toMenu();
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.STAR);
        ScorecardScreen scorecard = phone.game.scorecardScreen;
        Phone.await("the list", () -> scorecard.size() == 2);
        assertEquals("1. Cy, China: 12\n", ((StringItem) scorecard.get(0)).getText());
        assertEquals("2. Bo, Peru: 4\n", ((StringItem) scorecard.get(1)).getText());
    }

    @Test
    public void withTheServerDownTheScoreIsKeptAnAlertSaysSoAndTheScorecardTellsIt() throws Exception {
        // No server is started, so nothing listens on this port and submission fails.
        Phone phone = new Phone(freePort());
        scoreThree(phone);
        phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        assertEquals("Algeria", phone.midlet.country);
        enterName(phone, "Ann");
        Phone.await("the alert", () -> phone.current() instanceof Alert);
        phone.command(Alert.DISMISS_COMMAND);
        Phone.await("the menu after the alert", () -> phone.current() == phone.game);
        assertEquals(1, phone.game.screen);
        assertEquals("Ann", phone.midlet.names[0]);

        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        ScorecardScreen scorecard = phone.game.scorecardScreen;
        Phone.await("the message", () -> scorecard.size() == 1);
        assertTrue(((StringItem) scorecard.get(0)).getText().contains("cannot be reached"));
    }

    @Test
    public void anEmptyNameKeepsTheForm() throws Exception {
        Phone phone = new Phone();
        scoreThree(phone);
        phone.press(Phone.RIGHT_SOFT);
        enterName(phone, "");
        // Staying on the form raises no event to await, so a fixed sleep gives any wrong
        // transition time to happen.
        Thread.sleep(300);
        assertSame(phone.game.settingsScreen, phone.current());
        // A first slot of 0 shows nothing was stored.
        assertEquals(0, phone.midlet.scores[0]);
    }

    @Test
    public void theTopFiveKeepsTheBestFirstAndDropsTheLowest() throws Exception {
        Phone phone = new Phone();
        // Drives the form without the phone's screens: prepare with a score, set the name, then
        // fire OK, once per entry.
        SettingsScreen form = new SettingsScreen(phone.midlet);
        String[] names = {"A", "B", "C", "D", "E", "F", "G"};
        int[] scores = {5, 9, 3, 9, 7, 4, 2};
        for (int i = 0; i < names.length; i++) {
            form.prepare(false, scores[i]);
            form.nameField.setString(names[i]);
            form.commandAction(form.okCommand, form);
        }
        // Of scores 5, 9, 3, 9, 7, 4, 2, only 9, 9, 7, 5, 4 remain; B precedes D, so an equal
        // score goes after the earlier one.
        assertArrayEquals(new String[] {"B", "D", "E", "A", "F"}, phone.midlet.names);
        assertArrayEquals(new int[] {9, 9, 7, 5, 4}, phone.midlet.scores);
        // Reloading from storage confirms the saved order matches the one in memory.
        phone.midlet.loadScores();
        assertArrayEquals(new String[] {"B", "D", "E", "A", "F"}, phone.midlet.names);
    }
}
