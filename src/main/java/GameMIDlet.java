import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: it starts the game canvas and keeps the local top five, best first, in the record
 * store "scores".
 */
public final class GameMIDlet extends MIDlet {
    Display display;
    Game game;
    String[] names;
    int[] scores;
    /** The country picked before a score is submitted. */
    String country;

    /** Creates the game on the first start; a later resume shows the same game again. */
    protected final void startApp() {
        // startApp runs again after every resume, so the game, and the table read into it, are
        // made only on the first start.
        if (game == null) {
            display = Display.getDisplay(this);
            loadScores();
            game = new Game(this);
        }
        display.setCurrent(game);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /** Reads the top five from the record store; places never saved show "---" and 0. */
    final void loadScores() {
        // The defaults are set before the read, so if a read fails partway, the entries read so
        // far stay and the rest keep "---" and 0.
        names = new String[]{"---", "---", "---", "---", "---"};
        scores = new int[5];
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                // The whole table is one record, id 1, which is the first record ever added to the
                // store.
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++) {
                    names[i] = input.readUTF();
                    scores[i] = input.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Puts the score in its place in the top five, below any equal score, and saves the table. A
     * score not above the fifth changes nothing.
     */
    final void addScore(String name, int score) {
        int place = 5;
        // The loop climbs while the score strictly beats the one above, so an equal score stays
        // below. With 50, 40, 30, 20, 10, a score of 35 stops at place 2.
        while (place > 0 && score > scores[place - 1]) {
            place--;
        }
        if (place == 5) {
            return;
        }
        // Shifting from the bottom up drops the old fifth entry and frees the place.
        for (int i = 4; i > place; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[place] = name;
        scores[place] = score;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++) {
                output.writeUTF(names[i]);
                output.writeInt(scores[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("scores", true);
            // Record 1 is overwritten once it exists and added otherwise. A failed save leaves the
            // new entry in memory only.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
        }
    }
}
