import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Name entry for a finished round's score. OK puts the score in the local top five and, when the
 * player chose to submit it, sends it to the global score server; then the game's main menu comes
 * back.
 */
public final class SettingsScreen extends Form implements CommandListener, Runnable {
    GameMIDlet midlet;
    TextField nameField;
    Command okCommand;
    boolean submit;
    int score;

    public SettingsScreen(GameMIDlet midlet) {
        super("Your score");
        this.midlet = midlet;
        // The name is limited to 12 characters.
        nameField = new TextField("Name", "", 12, TextField.ANY);
        append(nameField);
        okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);
        setCommandListener(this);
    }

    /** Readies the form for a score, with an empty name. */
    final void prepare(boolean submit, int score) {
        this.submit = submit;
        this.score = score;
        nameField.setString("");
    }

    /** OK with an empty name keeps the form. */
    public final void commandAction(Command command, Displayable displayable) {
        // An empty name neither saves nor sends anything.
        if (nameField.getString().length() == 0) {
            return;
        }
        // The score goes into the local table before sending, so it is kept even when sending
        // fails.
        midlet.addScore(nameField.getString(), score);
        if (submit) {
            // The POST blocks, so it runs on its own thread and not in the command callback.
            new Thread(this).start();
        } else {
            showMenu(null);
        }
    }

    /**
     * Posts the name, the country and the score, one a line, to the Score-URL of the JAD; a
     * failure is told in an alert.
     */
    public final void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream output = connection.openOutputStream();
            // The name, country and score each end with a newline, in UTF-8. A country never set
            // is sent as the text "null".
            output.write((nameField.getString() + "\n" + midlet.country + "\n" + score + "\n").getBytes("UTF-8"));
            // The body is complete before the response code is asked for.
            output.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            showMenu(null);
        } catch (Exception exception) {
            showMenu(new Alert("Global Scorecard", "Your score could not be sent.", null, AlertType.ERROR));
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException exception) {
            }
        }
    }

    /** Shows the game's main menu again, with music as the sound setting says, after the alert if any. */
    final void showMenu(Alert alert) {
        midlet.game.screen = 1;
        midlet.game.applySoundSetting();
        if (alert == null) {
            midlet.display.setCurrent(midlet.game);
        } else {
            // The alert is shown first, and the game comes back when it is dismissed.
            midlet.display.setCurrent(alert, midlet.game);
        }
    }
}
