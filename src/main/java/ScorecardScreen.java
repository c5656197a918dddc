import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** The Global Scorecard: the scores submitted to the score server, best first. */
public final class ScorecardScreen extends Form implements CommandListener, Runnable {
    GameMIDlet midlet;
    Command backCommand;

    public ScorecardScreen(GameMIDlet midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /** Empties the list and fetches it anew on a thread of its own. */
    final void load() {
        deleteAll();
        // The HTTP exchange blocks, so it runs on its own thread and not in the command callback.
        new Thread(this).start();
    }

    /**
     * Reads the list from the Score-URL of the JAD, one entry a line as name, country and score
     * separated by tabs, and shows each with its place.
     */
    public final void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
            // Any answer other than 200 is thrown so that it ends in the same message as a network
            // failure.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream input = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read;
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character is never
            // split.
            while ((read = input.read()) > -1) {
                bytes.write(read);
            }
            input.close();
            String list = new String(bytes.toByteArray(), "UTF-8");
            int place = 0;
            int start = 0;
            while (start < list.length()) {
                int end = list.indexOf('\n', start);
                // The last line may lack a newline. A trailing newline ends the loop without an
                // empty entry.
                if (end < 0) {
                    end = list.length();
                }
                String line = list.substring(start, end);
                // A line without two tabs, an empty one included, makes substring throw, and the
                // catch then replaces the whole list with the message.
                int first = line.indexOf('\t');
                int second = line.indexOf('\t', first + 1);
                place++;
                append(place + ". " + line.substring(0, first) + ", " + line.substring(first + 1, second) + ": " + line.substring(second + 1) + "\n");
                start = end + 1;
            }
        } catch (Exception exception) {
            // This drops any entries appended before the failure.
            deleteAll();
            append("The Global Scorecard cannot be reached.");
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException exception) {
            }
        }
    }

    /** Back shows the game again. */
    public final void commandAction(Command command, Displayable displayable) {
        // Back is the form's only command, so the command is not checked.
        midlet.display.setCurrent(midlet.game);
    }
}
