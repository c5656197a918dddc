/*
 * Runs a set of seven mini-games on a fixed 176 by 208 full-screen canvas. A background thread
 * asks for a repaint about every 60 ms. paint() and keyPressed() both branch on the screen field
 * to drive the splash, the story pages, the menus, the level intro with its loading bar, live
 * play, score submission and country choice. During play each repaint calls the current scene's
 * draw() and then update(), so all level logic advances at the repaint rate, and seconds, counted
 * by the thread, is its only wall-clock input. createLevel() builds one anonymous Scene per level.
 * The scenes read and write score, result, counter and seconds on this canvas, so changing how a
 * level uses one of those fields also changes what the intro, menu and result screens see.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Extends FullCanvas, so this class draws the whole display and receives raw key codes, including
 * the negative joystick and soft-key codes handled below. The same object is the Runnable whose
 * run() loop paces the frames.
 */
public final class Game extends FullCanvas implements Runnable {
    /**
     * Owning MIDlet, used for its display, its top-score arrays, the chosen country and exit().
     */
    GameMIDlet midlet;
    /**
     * Layout is computed from these fixed values rather than from the canvas size, so every
     * position below assumes a 176 by 208 screen.
     */
    int width = 176;
    int height = 208;
    /**
     * State selector shared by paint() and keyPressed(). The constructor starts it at -1 for the
     * loading splash. The code then moves it to 0 for the story, -10 for the title image, 1 for
     * the menus, -3 for the level intro and loading, 3 for play, 11 for the result, 6 for the
     * submit prompt and 10 for the country list.
     */
    int screen;
    /**
     * Round state shared with the scenes. loadScoreImages() sets it to 1 whenever a level is
     * built, scenes set -1 on a loss, and the result screen tests for -1 before drawing the level
     * title.
     */
    int result;
    Menu menu;
    /**
     * Image-based fonts handed to TextPanel.drawString(). The highlight font marks the selected
     * menu row and titles, and the plain one is used for body text.
     */
    Image highlightFont;
    Image textFont;
    Image background;
    Image levelBackground;
    Image movesImage; //Moves Icon
    Image splashImage;
    Image scoreLabel; //Score Box
    /**
     * Ten digit images indexed by the digit's value, loaded once by loadScoreImages(). Scenes that
     * show 0-based moves add 1 to the index, so move 0 is drawn as "1".
     */
    Image[] digits;
    TextPanel textPanel;
    SettingsScreen settingsScreen;
    ScorecardScreen scorecardScreen;
    CountrySelector countrySelector;
    Player player;
    /**
     * Raw MIDI bytes read once in the constructor, so a new Player can be built from memory each
     * time a sound replaces the current one.
     */
    byte[] musicData;
    byte[] gameOverData;
    byte[] moveData;
    /**
     * Multipurpose counter shared across screens. It is the splash progress, the loading-frame
     * count on the level intro and the story reveal step. Inside scenes it is the move index, the
     * meter value or a loop index, so each screen or scene resets it before relying on it.
     */
    int counter;
    /**
     * Current level number, 1 to 7. It selects the scene in createLevel(), the intro text and the
     * result title, and 0 builds no scene.
     */
    int level;
    /**
     * Active level. releaseLevel() sets it to null, so it is only valid after createLevel() has
     * run for a level from 1 to 7.
     */
    Scene scene;
    // also used as the page index on the story and instruction screens
    int score;
    /**
     * Score captured when a round ends, via setResult() or directly by a scene. It is passed to
     * the settings screen for submission.
     */
    int finalScore;

    /**
     * Shared generator for every scene. Each use masks nextInt() with 0x7fffffff to clear the sign
     * bit before taking the remainder, so "% n" always yields 0..n-1.
     */
    Random random = new Random();
    Thread thread;
    /**
     * When true, paint() shows "PAUSE" instead of running the scene, and run() stops adding to
     * seconds.
     */
    boolean paused;
    /**
     * Whole seconds of unpaused time counted by run(). Scenes reset it and read it for difficulty
     * steps, timers and scoring.
     */
    int seconds;
    /**
     * Start time of the current loop pass in run(), used to work out how long to sleep.
     */
    long frameStart;
    long frameTime;
    /**
     * Start of the second being measured. It is set again only after secondTimerRunning has been
     * cleared.
     */
    long secondStart;
    boolean secondTimerRunning;
    /**
     * 1 means music on and 2 means music off, matching the "Sound off" and "Sound on" labels the
     * menu shows for each.
     */
    int soundMode;
    /**
     * The image most recently set by loadImage(), which returns it.
     */
    Image loadedImage;

    /**
     * Order matters here. The sounds must be in memory before new Menu(0), because opening page 0
     * builds the music player from musicData. The thread is started last, so paint() never runs
     * before the fonts, menu and panel exist.
     */
    public Game(GameMIDlet midlet) {
        this.midlet = midlet;
        // Text area sized to the full screen. Its text is replaced every frame by whichever page
        // is showing.
        textPanel = new TextPanel(width, height);
        scorecardScreen = new ScorecardScreen(this.midlet);
        // -1 makes paint() start with the loading splash.
        screen = -1;
        counter = 0;
        // Music starts enabled. The title-screen key calls playSound() to start it.
        soundMode = 1;
        loadSounds();
        // Page 0 is the main menu. Opening it also rebuilds the looping music player.
        menu = new Menu(0);
        highlightFont = loadImage("/res/t/bNT.png");
        textFont = loadImage("/res/t/wNT.png");
        background = loadImage("/res/mbg.png");
        // Splash image shown under the progress bar on screen -1. drawSplash() later replaces it
        // with the title image.
        splashImage = loadImage("/res/l_s60.png");
        // level is still 0 here, so createLevel() only loads the score images, sets result to 1
        // and releases level resources, without building a scene.
        createLevel();
        startThread();
    }

    /**
     * Starts the frame loop on a new thread unless the caller is already that thread, so run()
     * cannot spawn a second copy of itself.
     */
    final void startThread() {
        if (Thread.currentThread() != thread) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Reads the three MIDI resources into memory. loadBytes() returns null for a resource it
     * cannot read, and createPlayer() then yields no player for it.
     */
    private void loadSounds() {
        musicData = loadBytes("/res/sd/bm.mid");
        gameOverData = loadBytes("/res/sd/go.mid");
        moveData = loadBytes("/res/sd/k.mid");
    }

    /**
     * Builds the background-music player from musicData and sets it to loop. It does not start
     * playback; playSound() or applySoundSetting() must follow.
     */
    final void createMusicPlayer() {
        try {
            player = null;
            player = createPlayer(musicData);
            // createPlayer() returns null when no player can be made; the game then runs silent.
            if (player != null) {
                player.prefetch();
                player.realize();
                // A loop count of -1 tells the player to repeat the music until it is stopped.
                player.setLoopCount(-1);
            }
        } catch (MediaException mediaException) {
        }
    }

    /**
     * Starts whichever player is current: the looping music or the last one-shot effect. Any
     * failure is ignored, so a missing or broken player just means silence.
     */
    final void playSound() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Pauses the current player without releasing it, so a later playSound() can resume it. The
     * menu uses this for the "Sound on" toggle.
     */
    final void stopSound() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Stops and releases the current player, then clears the reference so playSound() and
     * stopSound() do nothing until a new player is made.
     */
    final void closeSound() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only one Player is kept, so a move sound closes the background music. The music comes back
     * only when the main menu rebuilds it through createMusicPlayer().
     */
    final void playMoveSound() {
        // Closing first releases the device's audio resources before a new player is created.
        closeSound();
        player = createPlayer(moveData);
        playSound();
    }

    /**
     * Same swap as playMoveSound() but with the game-over tune. Scenes guard their calls with a
     * result check, so it plays once per loss.
     */
    final void playGameOverSound() {
        closeSound();
        player = createPlayer(gameOverData);
        playSound();
    }

    /**
     * Builds the scene for the current level. loadScoreImages() runs first and sets result to 1,
     * and releaseLevel() then drops the previous scene and its images so they can be reclaimed
     * before the new level's images load. Each case returns once the scene is assigned.
     */
    private void createLevel() {
        loadScoreImages();
        releaseLevel();
        switch (level) {
            case 1:
                // Level 1, a memory round. In phases 1 to 3 the figure shows a random sequence of
                // moveCount poses, one per interval, and records them in expectedMoves. Phase -4
                // wipes over to phase 4, where keys 1 to 8 are stored in playerMoves. update()
                // then passes the round when over 80 percent of the moves match, which grows the
                // sequence by one move, or ends the game. Phases -5 and -4 are screen wipes
                // between demonstration and input. Phase -12 is the state after a loss.
                scene = new Scene(this) {
                    Image[] poses;
                    Image[] heads;
                    Image shadow;
                    Image wrongMark;
                    Image gameOverImage;
                    // Sequence length for the round. It starts at 5 and grows by one after each
                    // passed round, and resetMoves() sizes both arrays to it.
                    int moveCount;
                    int[] expectedMoves;
                    int[] playerMoves;
                    // Frame counter used for the pause between demonstrated moves, the wait after
                    // the last input and the two wipe transitions.
                    int timer;
                    // Controls pacing: a move is shown every delay/10 + 2 frames, so 200 gives one
                    // move per 22 frames. After a loss the same field counts the frames the
                    // game-over image stays up.
                    int delay;
                    // Number of inputs in this round that matched the demonstrated move at the
                    // same position. Cleared when a round is passed.
                    int correct;
                    int phase;
                    // Index of the first player entry drawn in the moves strip. It moves forward
                    // once five entries exist, so at most five are shown.
                    int firstShown;

                    {
                        // These set fields of the canvas rather than the scene. releaseLevel()
                        // clears levelBackground on the next level change.
                        Game.this.levelBackground = Game.this.loadImage("/res/l1/bg.png");
                        shadow = Game.this.loadImage("/res/l1/sd.png");
                        Game.this.movesImage = Game.this.loadImage("/res/moves.png");
                        wrongMark = Game.this.loadImage("/res/l1/x2.png");
                        poses = new Image[8];
                        for (int i = 0; i < poses.length; i++) {
                            poses[i] = Game.this.loadImage("/res/l1/" + i + ".png");
                        }

                        heads = new Image[3];
                        for (int i = 0; i < heads.length; i++) {
                            heads[i] = Game.this.loadImage("/res/l1/h" + i + ".png");
                        }

                        // Phase 1 begins the first demonstration as soon as update() runs.
                        phase = 1;
                        moveCount = 5;
                        // 200 gives a 22-frame pause per demonstrated move, about 1.3 seconds at
                        // the 60 ms frame floor.
                        delay = 200;
                        resetMoves();
                        // The splash image is cleared before the replacement loads, so the old one
                        // can be collected first.
                        Game.this.splashImage = null;
                        Game.this.splashImage = Game.this.loadImage("/res/lv.png");
                        // Calling this again sets result back to 1. The digit images are already
                        // loaded, so they are not read twice.
                        Game.this.loadScoreImages();
                    }

                    // Draws the background with its bottom edge on the screen bottom (anchor 36 is
                    // BOTTOM|LEFT), then the figure for the phase. After a loss it overlays the
                    // game-over image and, once delay, which was reset to 0 at the loss, reaches
                    // 10 frames, moves the canvas to the result screen.
                    final void draw(Graphics graphics) {
                        graphics.drawImage(Game.this.levelBackground, 0, Game.this.height, 36);
                        drawFigure(graphics);
                        switch (Game.this.result) {
                            case -1:
                                delay++;
                                graphics.drawImage(gameOverImage, Game.this.width / 2, Game.this.height - 50, 33);
                                if (delay == 10) {
                                    Game.this.screen = 11;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Draws the shadow and then the content of the current phase. In demonstration
                    // phases the pose for the inherited move index current gets its head image and
                    // the digit of its key (current + 1). Each pose has its own x offset and label
                    // position, so a pose index and its coordinates must be changed together.
                    private void drawFigure(Graphics graphics) {
                        graphics.drawImage(shadow, Game.this.width / 2 + 4, Game.this.height - 16, 33);
                        switch (phase) {
                            case -11:
                            case 1:
                            case 2:
                            case 3:
                                switch (current) {
                                    case 0:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 44, Game.this.height - 20, 36);
                                        // counter is the number of moves shown so far. At 0 the
                                        // figure is in its starting stance, which must not be
                                        // labelled as key 1.
                                        if (Game.this.counter != 0) {
                                            graphics.drawImage(Game.this.digits[current + 1], Game.this.width / 2, Game.this.height - 20 - 127, 33);
                                        }
                                        graphics.drawImage(heads[0], Game.this.width / 2 - 44 + 24, Game.this.height - 20 - 49, 36);
                                        return;

                                    case 1:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 37, Game.this.height - 20, 36);
                                        graphics.drawImage(Game.this.digits[current + 1], Game.this.width / 2, Game.this.height - 20 - 108, 33);
                                        graphics.drawImage(heads[0], Game.this.width / 2 - 37 + 10, Game.this.height - 20 - 29, 36);
                                        return;

                                    case 2:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 37, Game.this.height - 20, 36);
                                        graphics.drawImage(Game.this.digits[current + 1], 30, Game.this.height - 20 - 50, 33);
                                        graphics.drawImage(heads[1], Game.this.width / 2 - 37 + 12, 136, 36);
                                        return;

                                    case 3:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 36, Game.this.height - 20, 36);
                                        graphics.drawImage(Game.this.digits[current + 1], Game.this.width - 30, Game.this.height - 20 - 50, 33);
                                        graphics.drawImage(heads[2], Game.this.width / 2 - 36 + 29, Game.this.height - 20 - 51, 36);
                                        return;

                                    case 4:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 54, Game.this.height - 20, 36);
                                        graphics.drawImage(Game.this.digits[current + 1], 30, Game.this.height - 20 - 50, 33);
                                        graphics.drawImage(heads[1], Game.this.width / 2 - 54 + 36, Game.this.height - 87, 36);
                                        return;

                                    case 5:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 54, Game.this.height - 20, 36);
                                        graphics.drawImage(Game.this.digits[current + 1], Game.this.width - 30, Game.this.height - 20 - 50, 33);
                                        graphics.drawImage(heads[2], Game.this.width / 2 - 54 + 36, Game.this.height - 20 - 67, 36);
                                        return;

                                    case 6:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 45, Game.this.height - 20, 36);
                                        graphics.drawImage(Game.this.digits[current + 1], 30, Game.this.height - 20 - 50, 33);
                                        graphics.drawImage(heads[1], Game.this.width / 2 - 45 + 24, Game.this.height - 20 - 59, 36);
                                        return;

                                    case 7:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 45, Game.this.height - 20, 36);
                                        graphics.drawImage(Game.this.digits[current + 1], Game.this.width - 30, Game.this.height - 20 - 49, 33);
                                        graphics.drawImage(heads[2], Game.this.width / 2 - 45 + 34, Game.this.height - 20 - 59, 36);
                                        return;

                                    default:
                                        return;
                                }

                            // Wipe from the input view to the next demonstration. For the first
                            // width/8 = 22 frames ten black bars 20 px apart widen by about one
                            // pixel per frame over the old view. They are about 20 px wide, which
                            // covers the screen, when timer reaches 20. Until width/4 = 44 they
                            // narrow again over the standing figure.
                            case -5:
                                graphics.drawImage(poses[0], Game.this.width / 2 - 44, Game.this.height - 20, 36);
                                graphics.setColor(0);
                                if (timer++ < Game.this.width / 8) {
                                    Game.this.drawScore(graphics, 10, 10);
                                    drawMoves(graphics);
                                    for (int i = 0; i < 10; i++) {
                                        // The bar is centred on i * 20 + 10 and is about timer
                                        // pixels wide. The bars are drawn in the set colour, which
                                        // was set to black above.
                                        graphics.fillRect(i * 20 + 10 - timer / 2, 0, 2 * timer / 2, Game.this.height);
                                    }

                                } else if (timer < Game.this.width / 4) {
                                    graphics.drawImage(heads[0], Game.this.width / 2 - 44 + 24, Game.this.height - 20 - 49, 36);
                                    for (int i = 0; i < 10; i++) {
                                        graphics.fillRect(i * 20 + 10 - (Game.this.width / 4 - timer) / 2, 0, 2 * (Game.this.width / 4 - timer) / 2, Game.this.height);
                                    }

                                } else {
                                    // The new demonstration starts with fresh arrays sized to
                                    // moveCount, which update() raised before entering this wipe.
                                    // timer is left at 44, above any delay/10, so demonstrate()
                                    // shows the first move on the same frame.
                                    phase = 2;
                                    Game.this.counter = 0;
                                    firstShown = 0;
                                    resetMoves();
                                    graphics.drawImage(heads[0], Game.this.width / 2 - 44 + 24, Game.this.height - 20 - 49, 36);
                                }
                                return;

                            // Wipe from the demonstration into input. The bars close over the
                            // figure, then open on the moves strip and score, and the last frame
                            // enters phase 4 with timer cleared for the post-input wait.
                            case -4:
                                graphics.drawImage(poses[0], Game.this.width / 2 - 44, Game.this.height - 20, 36);
                                graphics.setColor(0);
                                if (timer++ < Game.this.width / 8) {
                                    graphics.drawImage(heads[0], Game.this.width / 2 - 44 + 24, Game.this.height - 20 - 49, 36);
                                    for (int i = 0; i < 10; i++) {
                                        graphics.fillRect(i * 20 + 10 - timer / 2, 0, 2 * timer / 2, Game.this.height);
                                    }

                                } else if (timer < Game.this.width / 4) {
                                    graphics.drawImage(Game.this.movesImage, 10, Game.this.height, 36);
                                    Game.this.drawScore(graphics, 10, 10);
                                    for (int i = 0; i < 10; i++) {
                                        graphics.fillRect(i * 20 + 10 - (Game.this.width / 4 - timer) / 2, 0, 2 * (Game.this.width / 4 - timer) / 2, Game.this.height);
                                    }

                                } else {
                                    phase = 4;
                                    timer = 0;
                                    graphics.drawImage(Game.this.movesImage, 10, Game.this.height, 36);
                                    Game.this.drawScore(graphics, 10, 10);
                                }
                                return;

                            // Input phase. Shows the pose of the last key pressed (current), the
                            // strip of entered moves and the score, using the same per-pose x
                            // offsets as the demonstration.
                            case 4:
                                switch (current) {
                                    case 0:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 44, Game.this.height - 20, 36);
                                        break;
                                    case 1:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 37, Game.this.height - 20, 36);
                                        break;
                                    case 2:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 37, Game.this.height - 20, 36);
                                        break;
                                    case 3:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 36, Game.this.height - 20, 36);
                                        break;
                                    case 4:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 54, Game.this.height - 20, 36);
                                        break;
                                    case 5:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 54, Game.this.height - 20, 36);
                                        break;
                                    case 6:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 45, Game.this.height - 20, 36);
                                        break;
                                    case 7:
                                        graphics.drawImage(poses[current], Game.this.width / 2 - 45, Game.this.height - 20, 36);
                                        break;
                                    default:
                                        break;
                                }
                                drawMoves(graphics);
                                Game.this.drawScore(graphics, 10, 10);
                                return;

                            default:
                                break;
                        }
                    }

                    // Replaces both move arrays with zero-filled arrays of the current moveCount.
                    // It must run after moveCount changes, or the next round would index past the
                    // end.
                    private void resetMoves() {
                        expectedMoves = null;
                        playerMoves = null;
                        expectedMoves = new int[moveCount];
                        playerMoves = new int[moveCount];
                        System.gc();
                    }

                    // Draws up to five player entries from firstShown to counter - 1, 15 px apart
                    // from x = 77. Each entry is shown as its key digit (move + 1), with a wrong
                    // mark just above when it differs from the demonstrated move at the same
                    // position.
                    private void drawMoves(Graphics graphics) {
                        graphics.drawImage(Game.this.movesImage, 10, Game.this.height, 36);
                        int index = firstShown;
                        int slot = 0;
                        while (index < Game.this.counter) {
                            graphics.drawImage(Game.this.digits[playerMoves[index] + 1], 77 + 15 * slot, Game.this.height, 36);
                            if (expectedMoves[index] != playerMoves[index]) {
                                graphics.drawImage(wrongMark, 77 + 15 * slot, Game.this.height - 8, 36);
                            }
                            index++;
                            slot++;
                        }
                    }

                    // Demonstration phases are driven from here. In phase 4 nothing happens until
                    // all moveCount inputs are in, and then a further delay/10 + 2 frames pass
                    // before the round is judged.
                    final void update() {
                        switch (phase) {
                            case 1:
                            case 2:
                            case 3:
                                demonstrate();
                                return;
                            case 4:
                                if (moveCount == Game.this.counter && timer++ > delay / 10) {
                                    // Integer percentage, strictly above 80. With 5 moves, 4
                                    // correct gives 80 and fails, so all 5 are needed. With 6
                                    // moves, 5 correct gives 83 and passes.
                                    if (100 * correct / moveCount > 80) {
                                        // Phase -5 starts the wipe into a longer, faster
                                        // demonstration. timer is zeroed so the wipe starts from
                                        // the beginning.
                                        phase = -5;
                                        moveCount++;
                                        // delay runs 200, 160, 120, 80. Below 100 it is pushed
                                        // back to 100, then 100 drops to 60, so from then on it
                                        // alternates between 100 and 60, giving 12- and 8-frame
                                        // move intervals.
                                        if (delay < 100) {
                                            delay = 100;
                                        } else {
                                            delay -= 40;
                                        }

                                        correct = 0;
                                        timer = 0;
                                        return;
                                    }
                                    // Loss. delay is reused as the frame count for the game-over
                                    // overlay in draw(). Phase -12 matches no case in update() or
                                    // drawFigure(), so both go idle, and setResult(-1) snapshots
                                    // the score.
                                    Game.this.playGameOverSound();
                                    gameOverImage = Game.this.loadImage("/res/go.png");
                                    delay = 0;
                                    phase = -12;
                                    Game.this.setResult(-1);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Each time the interval has passed, either ends the demonstration or shows
                    // one more move. Once counter equals moveCount, the next expiry switches to
                    // phase -4 and zeroes counter, current and timer so the input phase starts
                    // clean.
                    private void demonstrate() {
                        if (timer++ > delay / 10) {
                            if (Game.this.counter == moveCount) {
                                phase = -4;
                                Game.this.counter = 0;
                                current = 0;
                                timer = 0;
                                return;
                            }
                            // Random pose 0..7. If it equals the previous pose, the next index
                            // modulo 8 is used, so consecutive moves always differ: 3 then 3
                            // becomes 4, and 7 then 7 becomes 0.
                            int move = (Game.this.random.nextInt() & 0x7fffffff) % 8;
                            if (current == move) {
                                current = (current + 1) % 8;
                            } else {
                                current = move;
                            }

                            Game.this.playMoveSound();
                            // Stored at the position the player must match, and counter then
                            // advances to the next slot.
                            expectedMoves[Game.this.counter] = current;
                            timer = 0;
                            Game.this.counter++;
                        }
                    }

                    // Keys '1'..'8' enter a move while the sequence is not yet complete.
                    // Each correct move scores one point.
                    final void keyPressed(int key) {
                        // Keys are ignored outside phase 4, including during wipes and after a
                        // loss.
                        switch (phase) {
                            case 4:
                                // The counter check stops input once the whole sequence is
                                // entered, so playerMoves is never written past its length.
                                if (key >= KEY_NUM1 && key <= KEY_NUM8 && moveCount != Game.this.counter) {
                                    Game.this.playMoveSound();
                                    // KEY_NUM1 to KEY_NUM8 are consecutive character codes, so
                                    // subtracting KEY_NUM1 gives a move index 0..7 matching the
                                    // pose images.
                                    current = key - KEY_NUM1;
                                    playerMoves[Game.this.counter] = current;
                                    if (expectedMoves[Game.this.counter] == playerMoves[Game.this.counter]) {
                                        correct++;
                                        Game.this.score++;
                                    }

                                    if (Game.this.counter < moveCount) {
                                        // From the sixth entry on, firstShown moves forward with
                                        // each new entry, so the strip keeps showing the latest
                                        // five.
                                        if (Game.this.counter >= 5) {
                                            firstShown++;
                                        }
                                        Game.this.counter++;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                return;

            case 2:
                // Level 2, a balancing round. cursorX is the balance point shown under the staff.
                // Each frame drawBody() shifts it according to the current lean plus a growing
                // drift, update() maps its position to one of seven body poses (3 upright, 0 to 2
                // leaning left, 4 to 6 leaning right), and held arrow keys push it. Letting it
                // pass either end of the staff ends the game. Score rises with time survived.
                scene = new Scene(this) {
                    ScrollingBackground sky;
                    Image[] clouds;
                    Image[] bodies;
                    int[][] cloudPositions;
                    Image head;
                    Image eyes;
                    Image alarmFace;
                    Image hand;
                    Image gameOverImage;
                    Image staffBase;
                    Image cursor;
                    Image wobble0;
                    Image wobble2;
                    Image wobble1;
                    Image wobble4;
                    int endTimer;
                    // Balance position in pixels, starting at the screen centre, 88.
                    int cursorX;
                    // Extra push per frame in tenths of a pixel, added in the lean direction. It
                    // grows by 2 every 4 seconds.
                    int drift;
                    // Frames since the lean last changed. The wobble marks show only while it is
                    // below 3.
                    int wobbleTimer;
                    // Last lean pose entered, so a wobble plays only when the lean actually
                    // changes and not on every frame within a band.
                    int lastLean;
                    // 2 while a left key is held and 4 while a right key is held. keyReleased()
                    // sets it back to 0.
                    int push;

                    {
                        Game.this.levelBackground = Game.this.loadImage("/res/l2/bg.png");
                        clouds = new Image[3];
                        for (int i = 0; i < clouds.length; i++) {
                            clouds[i] = Game.this.loadImage("/res/l2/y" + i + ".png");
                        }

                        bodies = new Image[7];
                        for (int i = 0; i < bodies.length; i++) {
                            bodies[i] = Game.this.loadImage("/res/l2/d" + i + ".png");
                        }

                        cloudPositions = new int[3][3];
                        for (int i = 0; i < cloudPositions.length; i++) {
                            // Each cloud gets a random start position and speed, see resetCloud().
                            resetCloud(i);
                        }

                        wobble0 = Game.this.loadImage("/res/l2/w0.png");
                        wobble1 = Game.this.loadImage("/res/l2/w1.png");
                        wobble2 = Game.this.loadImage("/res/l2/w2.png");
                        wobble4 = Game.this.loadImage("/res/l2/w4.png");
                        head = Game.this.loadImage("/res/l2/h.png");
                        eyes = Game.this.loadImage("/res/l2/e.png");
                        alarmFace = Game.this.loadImage("/res/l2/bz.png");
                        hand = Game.this.loadImage("/res/l2/t.png");
                        staffBase = Game.this.loadImage("/res/l2/b.png");
                        cursor = Game.this.loadImage("/res/l2/cr.png");
                        sky = new ScrollingBackground(Game.this);
                        // Sky band 120 px high behind the level background.
                        sky.setSize(Game.this.width, 120);
                        // Starts balanced in the middle of the staff.
                        cursorX = Game.this.width / 2;
                    }

                    // Places a cloud off the right edge at x = width..width+99, at height 8..67,
                    // moving 1 or 2 px per frame.
                    private void resetCloud(int index) {
                        cloudPositions[index][0] = (Game.this.random.nextInt() & 0x7fffffff) % 100 + Game.this.width;
                        cloudPositions[index][1] = (Game.this.random.nextInt() & 0x7fffffff) % 60 + 8;
                        cloudPositions[index][2] = (Game.this.random.nextInt() & 0x7fffffff) % 2 + 1;
                    }

                    // The draw order sets the layering: sky, background, clouds, score, body,
                    // head, face and then the staff. drawBody() also moves cursorX and drawStaff()
                    // tests the end limits, so drawing here advances the game.
                    final void draw(Graphics graphics) {
                        sky.draw(graphics, 0, 0, Game.this.width, 120, 0x66ccfe, 0xb7f4fe, sky.offset);
                        graphics.drawImage(Game.this.levelBackground, 0, Game.this.height, 36);
                        drawClouds(graphics);
                        Game.this.drawScore(graphics, 10, 10);
                        drawBody(graphics);
                        graphics.drawImage(head, Game.this.width / 2, 80, 17);
                        // Extreme leans 0 and 6 get the alarmed face, and upright pose 3 gets the
                        // eyes image.
                        switch (current) {
                            case 0:
                            case 6:
                                graphics.drawImage(alarmFace, Game.this.width / 2, 100, 17);
                                break;
                            case 3:
                                graphics.drawImage(eyes, Game.this.width / 2, 95, 17);
                                break;
                            default:
                                break;
                        }
                        drawStaff(graphics);
                        switch (Game.this.result) {
                            // After a loss the game-over image stays up for 25 frames before the
                            // result screen.
                            case -1:
                                endTimer++;
                                graphics.drawImage(gameOverImage, Game.this.width / 2, Game.this.height - 50, 33);
                                if (endTimer == 25) {
                                    Game.this.screen = 11;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Draws the staff and the cursor at cursorX. Outside x 30..146 the cursor is
                    // clamped a little inside that range, and the first crossing triggers the
                    // loss. The result check keeps the sound and image load from repeating every
                    // frame.
                    private void drawStaff(Graphics graphics) {
                        graphics.drawImage(staffBase, Game.this.width / 2, Game.this.height - 20, 33);
                        graphics.drawImage(cursor, cursorX, Game.this.height - 20, 33);
                        if (cursorX < Game.this.width / 2 - 58) {
                            cursorX = Game.this.width / 2 - 56;
                            if (Game.this.result != -1) {
                                Game.this.playGameOverSound();
                                Game.this.setResult(-1);
                                gameOverImage = Game.this.loadImage("/res/go.png");
                            }
                        } else if (cursorX > Game.this.width / 2 + 58) {
                            cursorX = Game.this.width / 2 + 56;
                            if (Game.this.result != -1) {
                                Game.this.playGameOverSound();
                                Game.this.setResult(-1);
                                gameOverImage = Game.this.loadImage("/res/go.png");
                            }
                        }
                    }

                    // Draws the body, hands and any wobble marks for the current pose, then moves
                    // cursorX in that pose's direction. The step is (cursorX * 10 +/- k +/- drift)
                    // / 10, so the sideways pull is k/10 px per frame, with k from 8 upright to 22
                    // at the extremes, plus drift/10.
                    private void drawBody(Graphics graphics) {
                        switch (current) {
                            case 0:
                                graphics.drawImage(bodies[current], Game.this.width / 2, 91, 17);
                                graphics.drawImage(hand, Game.this.width / 2 - 41, 116, 17);
                                graphics.drawImage(hand, Game.this.width / 2 + 35, 96, 17);
                                switch (lastLean) {
                                    case 0:
                                        if (wobbleTimer++ < 3) {
                                            graphics.drawImage(wobble0, Game.this.width / 2 - 52, 113, 17);
                                            graphics.drawImage(wobble0, Game.this.width / 2 + 27, 93, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Example with cursorX 40 and drift 0: (400 - 22) / 10 = 37, since
                                // integer division truncates 37.8, so the body falls 3 px further
                                // left.
                                cursorX = (cursorX * 10 - 22 - drift) / 10;
                                return;

                            case 1:
                                graphics.drawImage(bodies[current], Game.this.width / 2 + 1, 95, 17);
                                graphics.drawImage(hand, Game.this.width / 2 - 41, 108, 17);
                                graphics.drawImage(hand, Game.this.width / 2 + 39, 100, 17);
                                switch (lastLean) {
                                    case 1:
                                        if (wobbleTimer++ < 3) {
                                            graphics.drawImage(wobble1, Game.this.width / 2 - 48, 105, 17);
                                            graphics.drawImage(wobble1, Game.this.width / 2 + 25, 95, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                cursorX = (cursorX * 10 - 18 - drift) / 10;
                                return;

                            case 2:
                                graphics.drawImage(bodies[current], Game.this.width / 2 + 1, 99, 17);
                                graphics.drawImage(hand, Game.this.width / 2 - 41, 108, 17);
                                graphics.drawImage(hand, Game.this.width / 2 + 39, 103, 17);
                                switch (lastLean) {
                                    case 2:
                                        if (wobbleTimer++ < 3) {
                                            graphics.drawImage(wobble1, Game.this.width / 2 - 48, 105, 17);
                                            graphics.drawImage(wobble1, Game.this.width / 2 + 25, 98, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                cursorX = (cursorX * 10 - 12 - drift) / 10;
                                return;

                            case 3:
                                graphics.drawImage(bodies[current], Game.this.width / 2, 102, 17);
                                graphics.drawImage(hand, Game.this.width / 2 - 41, 107, 17);
                                graphics.drawImage(hand, Game.this.width / 2 + 39, 107, 17);
                                // Even upright the balance creeps left: with cursorX 88 and drift
                                // 0, (880 - 8) / 10 = 87.
                                cursorX = (cursorX * 10 - 8 - drift) / 10;
                                return;

                            case 4:
                                graphics.drawImage(bodies[current], Game.this.width / 2 + 1, 99, 17);
                                graphics.drawImage(hand, Game.this.width / 2 - 41, 103, 17);
                                graphics.drawImage(hand, Game.this.width / 2 + 39, 108, 17);
                                switch (lastLean) {
                                    case 4:
                                        if (wobbleTimer++ < 3) {
                                            graphics.drawImage(wobble4, Game.this.width / 2 - 48 + 19, 98, 17);
                                            graphics.drawImage(wobble4, Game.this.width / 2 + 25 + 19, 105, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Right leans add instead of subtract, so with cursorX 100, (1000
                                // + 12) / 10 = 101.
                                cursorX = (cursorX * 10 + 12 + drift) / 10;
                                return;

                            case 5:
                                graphics.drawImage(bodies[current], Game.this.width / 2, 96, 17);
                                graphics.drawImage(hand, Game.this.width / 2 - 41, 100, 17);
                                graphics.drawImage(hand, Game.this.width / 2 + 39, 108, 17);
                                switch (lastLean) {
                                    case 5:
                                        if (wobbleTimer++ < 3) {
                                            graphics.drawImage(wobble1, Game.this.width / 2 - 48 + 26, 95, 17);
                                            graphics.drawImage(wobble1, Game.this.width / 2 + 25 + 30, 105, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                cursorX = (cursorX * 10 + 18 + drift) / 10;
                                return;

                            case 6:
                                graphics.drawImage(bodies[current], Game.this.width / 2 + 1, 91, 17);
                                graphics.drawImage(hand, Game.this.width / 2 - 37, 96, 17);
                                graphics.drawImage(hand, Game.this.width / 2 + 38, 116, 17);
                                switch (lastLean) {
                                    case 6:
                                        if (wobbleTimer++ < 3) {
                                            graphics.drawImage(wobble2, Game.this.width / 2 - 52 + 25, 93, 17);
                                            graphics.drawImage(wobble2, Game.this.width / 2 + 27 + 25, 113, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                cursorX = (cursorX * 10 + 22 + drift) / 10;
                                break;

                            default:
                                break;
                        }
                    }

                    // Uses the canvas counter as the loop index. Level 2 uses counter for nothing
                    // else, so overwriting it each frame has no effect on the round.
                    private void drawClouds(Graphics graphics) {
                        Game.this.counter = 0;
                        while (Game.this.counter < clouds.length) {
                            graphics.drawImage(clouds[Game.this.counter], cloudPositions[Game.this.counter][0], cloudPositions[Game.this.counter][1], 20);
                            moveCloud(Game.this.counter);
                            Game.this.counter++;
                        }
                    }

                    // Every frame: add time-based difficulty, choose the body pose from cursorX,
                    // then apply any held key.
                    final void update() {
                        // seconds counts up from 0 after the start key. When it reaches 4, (4 + 1)
                        // % 5 == 0, so drift grows by 2 and score by 1, and seconds restarts. This
                        // gives one step every 4 seconds of unpaused play, and none after a loss.
                        if (Game.this.result != -1 && (Game.this.seconds + 1) % 5 == 0) {
                            drift += 2;
                            Game.this.score++;
                            Game.this.seconds = 0;
                        }

                        // The bands around the centre 88 are 83..93 upright, 65..83 and 47..65
                        // left, and 93..111, 111..129 and 129..147 right, with each bound
                        // exclusive. A value exactly on a bound, such as 83, matches no band and
                        // keeps the previous pose for that frame.
                        if (cursorX > Game.this.width / 2 - 5 && cursorX < Game.this.width / 2 + 5) {
                            current = 3;
                        } else if (cursorX > Game.this.width / 2 - 5 - 18 && cursorX < Game.this.width / 2 - 5) {
                            current = 2;
                            // A wobble starts only when the lean changes, by resetting
                            // wobbleTimer.
                            if (lastLean != 2) {
                                lastLean = 2;
                                wobbleTimer = 0;
                            }
                        } else if (cursorX > Game.this.width / 2 - 5 - 36 && cursorX < Game.this.width / 2 - 5 - 18) {
                            current = 1;
                            if (lastLean != 1) {
                                lastLean = 1;
                                wobbleTimer = 0;
                            }

                        } else if (cursorX > Game.this.width / -2 - 5 - 54 && cursorX < Game.this.width / 2 - 5 - 36) {
                            current = 0;
                            if (lastLean != 0) {
                                lastLean = 0;
                                wobbleTimer = 0;
                            }

                        } else if (cursorX > Game.this.width / 2 + 5 && cursorX < Game.this.width / 2 + 5 + 18) {
                            current = 4;
                            if (lastLean != 4) {
                                lastLean = 4;
                                wobbleTimer = 0;
                            }

                        } else if (cursorX > Game.this.width / 2 + 5 + 18 && cursorX < Game.this.width / 2 + 5 + 36) {
                            current = 5;
                            if (lastLean != 5) {
                                lastLean = 5;
                                wobbleTimer = 0;
                            }

                        } else if (cursorX > Game.this.width / 2 + 5 + 36 && cursorX < Game.this.width / 2 + 5 + 54) {
                            current = 6;
                            if (lastLean != 6) {
                                lastLean = 6;
                                wobbleTimer = 0;
                            }
                        }

                        // Applied after the pose update, so a held key adds to the automatic pull
                        // in the same frame.
                        applyPush();
                    }

                    // Respawns a cloud once it is far enough off the left edge (-100 for the
                    // first, -80 for the others), then moves it left by its own speed.
                    private void moveCloud(int index) {
                        switch (index) {
                            case 0:
                                if (cloudPositions[index][0] < -100) {
                                    resetCloud(index);
                                }
                                break;
                            default:
                                if (cloudPositions[index][0] < -80) {
                                    resetCloud(index);
                                }
                                break;
                        }
                        cloudPositions[index][0] -= cloudPositions[index][2];
                    }

                    // Releasing any key ends the push. Holding a key is what keeps pushing.
                    final void keyReleased() {
                        push = 0;
                    }

                    // A held left key moves the point about 2 px plus drift/10 left and then 2
                    // more. With cursorX 88 and no drift: (880 - 20) / 10 - 2 = 84. Right is
                    // symmetric. The limits checked here (29 and 143) differ slightly from those
                    // in drawStaff().
                    private void applyPush() {
                        switch (push) {
                            case 2:
                                cursorX = (cursorX * 10 - 20 - drift) / 10 - 2;
                                break;
                            case 4:
                                cursorX = (cursorX * 10 + 20 + drift) / 10 + 2;
                                break;
                            default:
                                break;
                        }

                        if (cursorX < Game.this.width / 2 - 59) {
                            cursorX = Game.this.width / 2 - 58;
                            if (Game.this.result != -1) {
                                Game.this.playGameOverSound();
                                Game.this.setResult(-1);
                                gameOverImage = Game.this.loadImage("/res/go.png");
                            }
                        }
                        if (cursorX > Game.this.width / 2 + 55) {
                            cursorX = Game.this.width / 2 + 54;
                            if (Game.this.result != -1) {
                                Game.this.playGameOverSound();
                                Game.this.setResult(-1);
                                gameOverImage = Game.this.loadImage("/res/go.png");
                            }
                        }
                    }

                    // Right (-4 or 6) pushes right and left (-3 or 4) pushes left. Other keys
                    // leave push unchanged.
                    final void keyPressed(int key) {
                        switch (key) {
                            case -4:
                            case KEY_NUM6:
                                push = 4;
                                break;

                            case -3:
                            case KEY_NUM4:
                                push = 2;
                                return;

                            default:
                                break;
                        }
                    }
                };
                return;

            case 3:
                // Level 3, a tile-breaking round with two oscillating meters. The power bar sweeps
                // up and down until key 5 locks it, then the focus bar sweeps until key 5 locks
                // it, and the strike animation plays. When both locked values are within one bar
                // of their random targets, the tiles break, score rises by 2, a wipe adds a tile
                // and speeds the meters, and a new round starts. Otherwise the strike fails, an
                // effect plays and the game ends. Stage 0 is play, stage 1 a closing wipe and
                // stage 2 an opening wipe.
                scene = new Scene(this) {
                    ScrollingBackground sky;
                    Image[] clouds;
                    Image[] strikePoses;
                    Image[] sparks;
                    Image headImage;
                    Image stand;
                    Image tile;
                    Image brokenTile;
                    Image effectImage;
                    Image powerLabel;
                    Image redBar;
                    Image emptyBar;
                    Image focusLabel;
                    Image greenBar;
                    int[][] cloudPositions;
                    // Only the array's length is used, as the number of stacked tiles. It is
                    // replaced by a longer array after each break.
                    int[] tiles;
                    int tileCount;
                    // 0 for play, 1 for the closing wipe after a break and 2 for the opening wipe
                    // into the next round.
                    int stage;
                    int timer;
                    // Meter speed. Each frame the meter moves (speed + 10) / 10 units: 2 at the
                    // starting 11, 3 after one break (22), 4 after two (33).
                    int speed;
                    // 1 and 2 mean power rising and falling, 4 and 5 focus rising and falling, 3
                    // the strike animation and -2 the strike result. The same field also picks the
                    // figure drawing.
                    int meterMode;
                    // Target bar index 5..16 for the power meter. A lock hits when power / 6 is
                    // within 1 of it.
                    int powerTarget;
                    int power;
                    int focusTarget;
                    int focus;
                    // Loop index for drawing meter segments, kept as a field rather than a local.
                    int barIndex;

                    {
                        Game.this.levelBackground = Game.this.loadImage("/res/l3/bg.png");
                        clouds = new Image[3];
                        for (int i = 0; i < clouds.length; i++) {
                            clouds[i] = Game.this.loadImage("/res/l2/y" + i + ".png");
                        }

                        strikePoses = new Image[3];
                        for (int i = 0; i < strikePoses.length; i++) {
                            strikePoses[i] = Game.this.loadImage("/res/l3/h" + i + ".png");
                        }

                        sparks = new Image[2];
                        for (int i = 0; i < sparks.length; i++) {
                            sparks[i] = Game.this.loadImage("/res/l7/s" + i + ".png");
                        }

                        cloudPositions = new int[3][3];
                        for (int i = 0; i < cloudPositions.length; i++) {
                            resetCloud(i);
                        }

                        powerLabel = Game.this.loadImage("/res/p.png");
                        redBar = Game.this.loadImage("/res/r.png");
                        emptyBar = Game.this.loadImage("/res/w.png");
                        focusLabel = Game.this.loadImage("/res/e.png");
                        greenBar = Game.this.loadImage("/res/g.png");
                        Game.this.loadImage("/res/l2/cr.png");
                        stand = Game.this.loadImage("/res/l3/zt.png");
                        headImage = Game.this.loadImage("/res/l3/hd.png");
                        tile = Game.this.loadImage("/res/l3/s0.png");
                        brokenTile = Game.this.loadImage("/res/l3/s1.png");
                        effectImage = Game.this.loadImage("/res/l3/f.png");
                        // One tile to start.
                        tiles = new int[1];
                        sky = new ScrollingBackground(Game.this);
                        sky.setSize(Game.this.width, 136);
                        // Starting speed 11 moves the meters 2 units per frame.
                        speed = 11;
                        tileCount = 1;
                        // The initializer runs after createLevel() has set result to 1, so
                        // resetRound() sets it back to 0, which drawStrike() treats as a pending
                        // or failed strike.
                        resetRound();
                        pickTargets();
                    }

                    private void resetRound() {
                        Game.this.result = 0;
                        stage = 0;
                        meterMode = 1;
                    }

                    // Targets are bar indices 5..16 on a 19-bar meter, chosen separately for power
                    // and focus.
                    private void pickTargets() {
                        powerTarget = (Game.this.random.nextInt() & 0x7fffffff) % 12 + 5;
                        focusTarget = (Game.this.random.nextInt() & 0x7fffffff) % 12 + 5;
                    }

                    private void resetCloud(int index) {
                        cloudPositions[index][0] = (Game.this.random.nextInt() & 0x7fffffff) % 100 + Game.this.width;
                        cloudPositions[index][1] = (Game.this.random.nextInt() & 0x7fffffff) % 60 + 8;
                        cloudPositions[index][2] = (Game.this.random.nextInt() & 0x7fffffff) % 2 + 1;
                    }

                    // Stage 0 draws the full scene and the meters, and runs the strike logic in
                    // drawStrike(). Stages 1 and 2 are the wipes between rounds.
                    final void draw(Graphics graphics) {
                        switch (stage) {
                            case 0:
                                sky.draw(graphics, 0, 0, Game.this.width, 136, 0x66ccfe, 0xb7f4fe, sky.offset);
                                graphics.drawImage(Game.this.levelBackground, 0, Game.this.height, 36);
                                drawClouds(graphics);
                                drawMeters(graphics);
                                drawStrike(graphics);
                                graphics.drawImage(stand, Game.this.width / 2, Game.this.height - 18, 33);
                                Game.this.drawScore(graphics, 5, Game.this.height - 22);
                                switch (Game.this.result) {
                                    case -1:
                                        // After a loss power, zeroed at that moment, counts the
                                        // frames the effect image (now the game-over image) is
                                        // shown. At 20 the result screen follows.
                                        power++;
                                        graphics.drawImage(effectImage, Game.this.width / 2, Game.this.height - 50, 33);
                                        if (power == 20) {
                                            Game.this.screen = 11;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                return;

                            case 1:
                                // timer continues from the value 21 that drawStrike() left, so
                                // timer - 20 starts at 1. The bars widen until timer - 20 reaches
                                // width/8 = 22.
                                if (timer - 20 < Game.this.width / 8) {
                                    // On the last closing frame the tile stack grows by one and
                                    // the meter speed by 11, ready for the next round.
                                    if (timer - 20 == Game.this.width / 8 - 1) {
                                        Game.this.result = -1;
                                        tiles = null;
                                        tiles = new int[++tileCount];
                                        speed += 11;
                                    }
                                    timer++;
                                    for (int i = 0; i < 10; i++) {
                                        graphics.setColor(0);
                                        graphics.fillRect(i * 20 + 10 - (timer - 20) / 2, 0, 2 * (timer - 20) / 2, Game.this.height);
                                    }
                                    break;
                                }
                                // Resets for the next round: meter counter, timer, stage, meter
                                // mode and result, plus new targets. Then the opening wipe starts.
                                Game.this.counter = 0;
                                timer = 0;
                                resetRound();
                                pickTargets();
                                stage = 2;
                                return;

                            case 2:
                                sky.draw(graphics, 0, 0, Game.this.width, 136, 0x66ccfe, 0xb7f4fe, sky.offset);
                                graphics.drawImage(Game.this.levelBackground, 0, Game.this.height, 36);
                                drawClouds(graphics);
                                drawMeters(graphics);
                                drawStrike(graphics);
                                graphics.drawImage(stand, Game.this.width / 2, Game.this.height - 18, 33);
                                Game.this.drawScore(graphics, 5, Game.this.height - 22);
                                timer++;
                                // For width/4 = 44 frames the bars narrow over the freshly drawn
                                // scene. Then play resumes with seconds zeroed.
                                if (timer < Game.this.width / 4) {
                                    for (int i = 0; i < 10; i++) {
                                        graphics.setColor(0);
                                        graphics.fillRect(i * 20 + 10 - (Game.this.width / 4 - timer) / 2, 0, 2 * (Game.this.width / 4 - timer) / 2, Game.this.height);
                                    }
                                    break;
                                }
                                stage = 0;
                                Game.this.seconds = 0;
                                timer = 0;
                                break;

                            default:
                                break;
                        }
                    }

                    // Stacks the intact tiles 3 px apart above the stand, one per element of
                    // tiles.
                    private void drawTiles(Graphics graphics) {
                        for (int i = 0; i < tiles.length; i++) {
                            graphics.drawImage(tile, Game.this.width / 2, Game.this.height - 18 - 19 - i * 3, 33);
                        }
                    }

                    // The broken stack is drawn lower than the intact one, at the same spacing.
                    private void drawBrokenTiles(Graphics graphics) {
                        for (int i = 0; i < tiles.length; i++) {
                            graphics.drawImage(brokenTile, Game.this.width / 2, Game.this.height - 18 - i * 3, 33);
                        }
                    }

                    // Draws both 19-segment meters, then fills them according to meterMode.
                    // Segments are 5 px apart from x = 60. The moving value is counter, which
                    // bounces between 0 and 118, and each 6 units fill one segment, so 118 fills
                    // 19.
                    private void drawMeters(Graphics graphics) {
                        graphics.drawImage(powerLabel, 50, 10, 24);
                        barIndex = 0;
                        while (barIndex < 19) {
                            graphics.drawImage(emptyBar, 60 + barIndex * 5, 10, 24);
                            barIndex++;
                        }

                        graphics.drawImage(focusLabel, 50, 25, 24);
                        barIndex = 0;
                        while (barIndex < 19) {
                            graphics.drawImage(emptyBar, 60 + barIndex * 5, 25, 24);
                            barIndex++;
                        }

                        switch (meterMode) {
                            case -2:
                            case 3:
                                barIndex = 0;
                                while (barIndex < focus / 6) {
                                    graphics.drawImage(greenBar, 60 + barIndex * 5, 25, 24);
                                    barIndex++;
                                }
                                barIndex = 0;
                                while (barIndex < power / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 1:
                                // Rising power meter. At the top, counter is clamped to 118 and
                                // the direction flips.
                                Game.this.counter += (speed + 10) / 10;
                                if (Game.this.counter > 118) {
                                    meterMode = 2;
                                    Game.this.counter = 118;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 2:
                                // Falling power meter. Below 0, counter is clamped to 0 and the
                                // meter rises again.
                                Game.this.counter -= (speed + 10) / 10;
                                if (Game.this.counter < 0) {
                                    meterMode = 1;
                                    Game.this.counter = 0;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 4:
                                // The focus meter sweeps the same way while the locked power value
                                // stays shown on the top row.
                                Game.this.counter += (speed + 10) / 10;
                                if (Game.this.counter > 118) {
                                    meterMode = 5;
                                    Game.this.counter = 118;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(greenBar, 60 + barIndex * 5, 25, 24);
                                    barIndex++;
                                }
                                barIndex = 0;
                                while (barIndex < power / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 5:
                                Game.this.counter -= (speed + 10) / 10;
                                if (Game.this.counter < 0) {
                                    meterMode = 4;
                                    Game.this.counter = 0;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(greenBar, 60 + barIndex * 5, 25, 24);
                                    barIndex++;
                                }
                                barIndex = 0;
                                while (barIndex < power / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            default:
                                break;
                        }

                        // Target markers sit at 55 + target * 5, the slot of segment target - 1. A
                        // target of 10 marks x 105, and a hit needs power 54..71 (power / 6 from 9
                        // to 11).
                        graphics.drawImage(redBar, 55 + powerTarget * 5, 10, 24);
                        graphics.drawImage(greenBar, 55 + focusTarget * 5, 25, 24);
                    }

                    // Draws the figure and tiles for the meter mode. In mode 3 it plays the
                    // strike, and in mode -2 it resolves the strike by result: 1 breaks the tiles
                    // and 0 plays the failure effect and then the loss.
                    private void drawStrike(Graphics graphics) {
                        switch (meterMode) {
                            case -2:
                                graphics.drawImage(strikePoses[2], Game.this.width / 2 + 8, Game.this.height - 25 - 5 * (tiles.length / 2), 33);
                                graphics.drawImage(headImage, Game.this.width / 2 - 10, Game.this.height - 44 - (tiles.length - 1) * 3, 33);
                                switch (Game.this.result) {
                                    case 0:
                                        // On a failed strike timer climbs by 5 each frame. From 10
                                        // to 60 the effect sinks, until 100 it holds, until 230
                                        // sparks rise, and past 230 the game is lost, so about 47
                                        // frames in all.
                                        timer += 5;
                                        if (timer > 10 && timer < 60) {
                                            graphics.drawImage(effectImage, Game.this.width / 2 + 2, Game.this.height - 81 - 5 * (tiles.length / 2) + (timer - 10) / 10, 33);

                                        } else if (timer >= 60 && timer <= 100) {
                                            graphics.drawImage(effectImage, Game.this.width / 2 + 2, Game.this.height - 81 - 5 * (tiles.length / 2) + 4, 33);

                                        } else if (timer > 100 && timer < 230) {
                                            switch (timer % 2) {
                                                case 0:
                                                    graphics.drawImage(sparks[0], Game.this.width / 2 + (Game.this.random.nextInt() & 0x7fffffff) % 5, Game.this.height - 90 - 9 * (timer - 80) / 25, 33);
                                                    break;
                                                case 1:
                                                    graphics.drawImage(sparks[1], Game.this.width / 2 - (Game.this.random.nextInt() & 0x7fffffff) % 5, Game.this.height - 90 - 9 * (timer - 80) / 25, 33);
                                                    break;
                                                default:
                                                    break;
                                            }

                                        } else if (timer > 230 && Game.this.result != -1) {
                                            // The result check keeps the loss from repeating.
                                            // power is reused as the end-screen frame count, and
                                            // effectImage is replaced by the game-over image that
                                            // draw() shows.
                                            Game.this.setResult(-1);
                                            power = 0;
                                            Game.this.playGameOverSound();
                                            effectImage = Game.this.loadImage("/res/go.png");
                                        }
                                        drawTiles(graphics);
                                        return;

                                    case 1:
                                        drawBrokenTiles(graphics);
                                        // timer rises from 0 and, on reaching 20, starts the
                                        // closing wipe and awards 2 points. It then stops at 21,
                                        // the value stage 1 starts from.
                                        if (timer <= 20) {
                                            switch (timer) {
                                                case 20:
                                                    stage = 1;
                                                    Game.this.score += 2;
                                                    break;
                                                default:
                                                    break;
                                            }

                                            timer++;
                                        }
                                        return;

                                    default:
                                        return;
                                }

                            case 1:
                            case 2:
                            case 4:
                            case 5:
                                graphics.drawImage(strikePoses[2], Game.this.width / 2 + 8, Game.this.height - 25 - 5 * (tiles.length / 2), 33);
                                graphics.drawImage(headImage, Game.this.width / 2 - 10, Game.this.height - 44 - (tiles.length - 1) * 3, 33);
                                drawTiles(graphics);
                                return;

                            case 3:
                                // Strike swing about six frames long: pose 1 for two frames, pose
                                // 0 for one, pose 1 for two, then pose 2. Entering mode -2 with
                                // timer zeroed then resolves the strike.
                                if (timer++ < 2) {
                                    graphics.drawImage(strikePoses[1], Game.this.width / 2 + 8, Game.this.height - 25 - 5 * (tiles.length / 2), 33);

                                } else if (timer < 4) {
                                    graphics.drawImage(strikePoses[0], Game.this.width / 2 + 8, Game.this.height - 25 - 5 * (tiles.length / 2), 33);

                                } else if (timer < 6) {
                                    graphics.drawImage(strikePoses[1], Game.this.width / 2 + 8, Game.this.height - 25 - 5 * (tiles.length / 2), 33);

                                } else if (timer < 8) {
                                    graphics.drawImage(strikePoses[2], Game.this.width / 2 + 8, Game.this.height - 25 - 5 * (tiles.length / 2), 33);
                                    graphics.drawImage(headImage, Game.this.width / 2 - 10, Game.this.height - 44 - (tiles.length - 1) * 3, 33);
                                    meterMode = -2;
                                    timer = 0;
                                }
                                drawTiles(graphics);
                                return;

                            default:
                                break;
                        }
                    }

                    // Empty. Level 3 advances entirely in draw() and keyPressed().
                    final void update() {
                    }

                    private void drawClouds(Graphics graphics) {
                        for (int i = 0; i < clouds.length; i++) {
                            graphics.drawImage(clouds[i], cloudPositions[i][0], cloudPositions[i][1], 20);
                            moveCloud(i);
                        }
                    }

                    // Same respawn-then-move rule as the other levels' clouds.
                    private void moveCloud(int index) {
                        switch (index) {
                            case 0:
                                if (cloudPositions[index][0] < -100) {
                                    resetCloud(index);
                                }
                                break;
                            default:
                                if (cloudPositions[index][0] < -80) {
                                    resetCloud(index);
                                }
                                break;
                        }
                        cloudPositions[index][0] -= cloudPositions[index][2];
                    }

                    // Only fire or 5 during stage 0 acts. The first press locks power and starts
                    // the focus meter from 0. The second locks focus and starts the strike.
                    // Presses during the strike or the wipes do nothing.
                    final void keyPressed(int key) {
                        switch (key) {
                            case -5:
                            case KEY_NUM5:
                                switch (stage) {
                                    case 0:
                                        switch (meterMode) {
                                            case 1:
                                            case 2:
                                                // The power value is kept and counter is cleared so
                                                // the focus meter starts from the bottom.
                                                power = Game.this.counter;
                                                Game.this.counter = 0;
                                                meterMode = 4;
                                                return;

                                            case 4:
                                            case 5:
                                                // counter is not cleared here, but the closing wipe
                                                // zeroes it before the next round.
                                                focus = Game.this.counter;
                                                meterMode = 3;
                                                // Both checks compare whole segments: power / 6 and
                                                // focus / 6 must each lie within target - 1 to
                                                // target + 1.
                                                if (power / 6 >= powerTarget - 1 && power / 6 <= powerTarget + 1 && focus / 6 >= focusTarget - 1 && focus / 6 <= focusTarget + 1) {
                                                    Game.this.result = 1;
                                                    return;
                                                }
                                                // A miss leaves result at 0, which drawStrike()
                                                // turns into the failure effect, and snapshots the
                                                // score.
                                                Game.this.setResult(0);
                                                return;

                                            default:
                                                return;
                                        }

                                    default:
                                        return;
                                }

                            default:
                                break;
                        }
                    }

                    final void keyReleased() {
                    }
                };
                return;

            case 4:
                // Level 4, a reaction round. A digit 1..9 appears at one of three spots and
                // changes every interval + 2 frames. Each number key press is scored against the
                // digit on show, and the last five entries appear in a strip with wrong marks.
                // More than 30 percent misses ends the game, and every 8 seconds the change
                // interval shrinks by 3 frames.
                scene = new Scene(this) {
                    Image[] poses;
                    Image gameOverImage;
                    Image wrongMark;
                    // Which of the three spots shows the digit. Pressing a key turns the figure
                    // toward it.
                    int targetSpot;
                    // Figure pose: 0 to 2 face one of the spots and 3 is the resting pose.
                    int pose;
                    // The last five entered digits, scrolling left once full; wrongFlags has a sixth
                    // slot where the mark of a pending digit waits.
                    int[] entered;
                    // Per-slot miss flags (1 = wrong) for the strip, plus a sixth slot where the
                    // mark of a pending digit waits.
                    int[] wrongFlags;
                    // Number of strip slots in use, from 0 to 5.
                    int enteredCount;
                    // Frames since the digit last changed.
                    int timer;
                    // Frames spent in a reaching pose, which returns to rest after five frames.
                    int poseTimer;
                    int presses;
                    int misses;
                    // Frames between digit changes. It starts at 50 and drops by 3 every 8
                    // seconds. After a loss it is reused as the end-screen frame counter.
                    int interval;
                    // Digit 1..9 from a press made while the strip was full, or 0 when none is
                    // waiting. 0 is safe as "none" because key 0 is never accepted.
                    int pending;

                    {
                        Game.this.levelBackground = Game.this.loadImage("/res/l4/bg.png");
                        Game.this.movesImage = Game.this.loadImage("/res/moves.png");
                        wrongMark = Game.this.loadImage("/res/l1/x2.png");
                        poses = new Image[4];
                        for (int i = 0; i < poses.length; i++) {
                            switch (i) {
                                case 0:
                                    // Three reaching poses are borrowed from level 1's images and
                                    // the resting pose comes from level 4's own folder.
                                    poses[i] = Game.this.loadImage("/res/l1/6.png");
                                    break;
                                case 1:
                                    poses[i] = Game.this.loadImage("/res/l1/2.png");
                                    break;
                                case 2:
                                    poses[i] = Game.this.loadImage("/res/l1/4.png");
                                    break;
                                case 3:
                                    poses[i] = Game.this.loadImage("/res/l4/h.png");
                                    break;
                                default:
                                    break;
                            }
                        }

                        interval = 50;
                        pose = 3;
                        // First digit index 0..8, shown as digits[current + 1], that is 1..9.
                        current = (Game.this.random.nextInt() & 0x7fffffff) % 9;
                        entered = new int[5];
                        wrongFlags = new int[6];
                    }

                    // Draws the scene only while result is 1, the value createLevel() left. After
                    // a loss the game-over image appears once interval, reset to 0 at the loss,
                    // passes 10, and at 20 the result screen follows.
                    final void draw(Graphics graphics) {
                        switch (Game.this.result) {
                            case -1:
                                interval++;
                                if (interval > 10) {
                                    graphics.drawImage(gameOverImage, Game.this.width / 2, Game.this.height - 50, 33);
                                }
                                if (interval == 20) {
                                    Game.this.screen = 11;
                                }
                                break;
                            case 1:
                                graphics.drawImage(Game.this.levelBackground, 0, 0, 20);
                                drawPose(graphics);
                                drawTarget(graphics);
                                Game.this.drawScore(graphics, 10, 10);
                                graphics.drawImage(Game.this.movesImage, 10, Game.this.height, 36);
                                drawEntered(graphics);
                                return;
                            default:
                                break;
                        }
                    }

                    // Draws each entered digit by its value (already 1..9, so no + 1), 15 px apart
                    // from x = 75, with a mark over misses.
                    private void drawEntered(Graphics graphics) {
                        for (int i = 0; i < enteredCount; i++) {
                            graphics.drawImage(Game.this.digits[entered[i]], 75 + 15 * i, Game.this.height, 36);
                            switch (wrongFlags[i]) {
                                case 1:
                                    graphics.drawImage(wrongMark, 75 + 15 * i, Game.this.height - 5, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // The three spots are (52, 180), (60, 155) and (62, 105), each bottom-left
                    // anchored.
                    private void drawTarget(Graphics graphics) {
                        switch (targetSpot) {
                            case 0:
                                graphics.drawImage(Game.this.digits[current + 1], 52, 180, 36);
                                return;
                            case 1:
                                graphics.drawImage(Game.this.digits[current + 1], 60, 155, 36);
                                return;
                            case 2:
                                graphics.drawImage(Game.this.digits[current + 1], 62, 105, 36);
                                break;
                            default:
                                break;
                        }
                    }

                    private void drawPose(Graphics graphics) {
                        switch (pose) {
                            case 0:
                                graphics.drawImage(poses[2], 68, 67, 20);
                                return;
                            case 1:
                                graphics.drawImage(poses[1], 75, 79, 20);
                                return;
                            case 2:
                                graphics.drawImage(poses[0], 75, 70, 20);
                                return;
                            case 3:
                                graphics.drawImage(poses[3], 76, 76, 20);
                                break;
                            default:
                                break;
                        }
                    }

                    // While result is 1: change the digit when the interval expires, apply any
                    // pending strip shift, return the figure to rest, then check the miss rate.
                    final void update() {
                        switch (Game.this.result) {
                            case 1:
                                if (timer++ > interval) {
                                    // New digit 0..8, moved on by one modulo 9 when it repeats, so
                                    // the shown digit always changes. The spot is chosen the same
                                    // way among three.
                                    int digit = (Game.this.random.nextInt() & 0x7fffffff) % 9;
                                    if (current == digit) {
                                        current = (current + 1) % 9;
                                    } else {
                                        current = digit;
                                    }
                                    int spot = (Game.this.random.nextInt() & 0x7fffffff) % 3;
                                    if (targetSpot == spot) {
                                        targetSpot = (targetSpot + 1) % 3;
                                    } else {
                                        targetSpot = spot;
                                    }
                                    timer = 0;
                                }
                                // Shift-in for a press made while the strip was full: the oldest
                                // entry drops off and the new one goes to slot 4, with its mark.
                                if (pending != 0) {
                                    // Shifts slots 1..4 down to 0..3, dropping the oldest entry.
                                    for (int i = 0; i < 4; i++) {
                                        entered[i] = entered[i + 1];
                                        wrongFlags[i] = wrongFlags[i + 1];
                                    }
                                    entered[4] = pending;
                                    wrongFlags[4] = wrongFlags[5];
                                    pending = 0;
                                }
                                // A reaching pose holds for five frames before the figure returns
                                // to rest.
                                if (pose != 3 && poseTimer++ > 3) {
                                    pose = 3;
                                    poseTimer = 0;
                                }
                                // Continue while misses are at most 30 percent of presses: 3
                                // misses in 10 presses gives 300 <= 300 and continues, and a
                                // fourth miss ends the game. A miss on the very first press gives
                                // 100 > 30 and ends it at once.
                                if (100 * misses <= 30 * presses) {
                                    // Above 7 seconds, so the speed-up happens every 8 seconds,
                                    // and seconds restarts each time.
                                    if (Game.this.seconds > 7) {
                                        Game.this.seconds = 0;
                                        interval -= 3;
                                        return;
                                    }
                                    break;
                                }
                                // Loss is set directly rather than through setResult(), so
                                // finalScore is copied here. interval restarts at 0 for the
                                // end-screen timing in draw().
                                if (Game.this.result != -1) {
                                    Game.this.playGameOverSound();
                                    Game.this.result = -1;
                                    interval = 0;
                                    gameOverImage = Game.this.loadImage("/res/go.png");
                                    Game.this.finalScore = Game.this.score;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Compares the pressed digit with the shown one (target + 1). A miss counts
                    // and flags the slot, and a hit scores one point and clears the flag, so a
                    // reused slot never keeps an old mark.
                    private void checkKey(int key, int target, int slot) {
                        if (key - KEY_NUM0 != target + 1) {
                            misses++;
                            wrongFlags[slot] = 1;
                            return;
                        }
                        Game.this.score++;
                        wrongFlags[slot] = 0;
                    }

                    // Only keys 1..9 count as presses, each with the move sound. Every press also
                    // turns the figure toward the current spot.
                    final void keyPressed(int key) {
                        if (key >= KEY_NUM1 && key <= KEY_NUM9) {
                            Game.this.playMoveSound();
                            presses++;
                            if (enteredCount < 5) {
                                // The digit value itself (1..9) is stored, which drawEntered()
                                // uses as the image index.
                                entered[enteredCount] = key - KEY_NUM0;
                                checkKey(key, current, enteredCount);
                                enteredCount++;
                            } else {
                                // Waits here until the next update() shifts the strip, because
                                // appending now would overflow the five slots.
                                pending = key - KEY_NUM0;
                                // Full strip: the flag waits in slot 5 until update() shifts the
                                // entries, so each digit keeps its own mark.
                                checkKey(key, current, 5);
                            }
                            pose = targetSpot;
                        }
                    }

                    final void keyReleased() {
                    }
                };
                return;

            case 5:
                // Level 5, a stair climb against an energy budget. The player sets a pace 0..120
                // with the arrow keys, and each frame pace/31 is added to progress, which wins at
                // 1200. Energy starts at 12000 and drains each frame according to pace, and
                // dropping below 900 loses. The climber steps automatically at a rate set by the
                // pace or on any key, and the stairs and ground scroll while a step animates. A
                // win scores 100 minus the seconds taken.
                scene = new Scene(this) {
                    Image floorTile;
                    Image groundImage;
                    Image stairImage;
                    Image templeImage;
                    Image gameOverImage;
                    Image timeLabel;
                    Image sweatImage;
                    Image energyLabel;
                    Image speedLabel;
                    Image progressMarker;
                    Image emptyBar;
                    Image greenBar;
                    Image redBar;
                    ScrollingBackground sky;
                    Image[] climber;
                    Image[] clouds;
                    Image[] wallTiles;
                    int[][] cloudPositions;
                    int[] wallPattern;
                    // Seconds shown by the clock. Copied from seconds only while the round is
                    // undecided, so it freezes at the end.
                    int elapsed;
                    int loop;
                    // Energy in units where 600 fill one of the 20 bar segments. At pace 65 the
                    // drain is about 13 per frame.
                    int energy;
                    // Frames spent in the current step animation.
                    int stepFrames;
                    // 1 means standing on the ground, -1 the first climb onto the stairs, 2
                    // standing on a step and -2 climbing the next step.
                    int climbState;
                    int animTimer;
                    // Sub-phase 0..3 of the current climb animation, each with its own frame count
                    // held in animTimer.
                    int animPhase;
                    // Climb progress 0..1200. The marker moves one pixel per 10 units along a 120
                    // px track.
                    int progress;
                    // Ground offsets in hundredths of a pixel, shifted only while a step animates.
                    int groundX;
                    int groundY;
                    // Stair scroll offsets in quarter pixels, reset at the start of each step.
                    int stairX;
                    int stairY;
                    int scrollFrames;
                    // Frames between automatic steps while playing. After the round ends it counts
                    // the 20 frames before the result screen.
                    int stepTimer;
                    // Drain term refreshed every 12 frames to 10..14. fatigue / 5 is therefore 2
                    // for every refreshed value and 0 before the first refresh.
                    int fatigue;
                    int fatigueTimer;
                    // Climb speed 0..120 in steps of 5.
                    int pace;
                    int started;

                    {
                        floorTile = Game.this.loadImage("/res/l5/t.png");
                        groundImage = Game.this.loadImage("/res/l5/h.png");
                        stairImage = Game.this.loadImage("/res/l5/lt.png");
                        templeImage = Game.this.loadImage("/res/l5/tt2.png");
                        clouds = new Image[2];
                        for (int i = 0; i < clouds.length; i++) {
                            clouds[i] = Game.this.loadImage("/res/l2/y" + (i + 1) + ".png");
                        }

                        climber = new Image[4];
                        climber[0] = Game.this.loadImage("/res/l5/0.png");
                        climber[1] = Game.this.loadImage("/res/l5/1.png");
                        climber[2] = Game.this.loadImage("/res/l5/3.png");
                        climber[3] = Game.this.loadImage("/res/l5/4.png");
                        timeLabel = Game.this.loadImage("/res/t.png");
                        energyLabel = Game.this.loadImage("/res/e.png");
                        speedLabel = Game.this.loadImage("/res/s.png");
                        progressMarker = Game.this.loadImage("/res/l5/d.png");
                        sweatImage = Game.this.loadImage("/res/l2/w1.png");
                        emptyBar = Game.this.loadImage("/res/w.png");
                        redBar = Game.this.loadImage("/res/r.png");
                        greenBar = Game.this.loadImage("/res/g.png");
                        wallTiles = new Image[4];
                        for (int i = 0; i < wallTiles.length; i++) {
                            wallTiles[i] = Game.this.loadImage("/res/l5/z" + i + ".png");
                        }

                        cloudPositions = new int[2][3];
                        for (int i = 0; i < cloudPositions.length; i++) {
                            resetCloud(i);
                        }

                        // Tile choice for each of the five rows of the wall columns drawn by
                        // drawWall().
                        wallPattern = new int[5];
                        for (int i = 0; i < 5; i++) {
                            switch (i) {
                                case 0:
                                    wallPattern[i] = 1;
                                    break;
                                case 1:
                                    wallPattern[i] = 2;
                                    break;
                                case 2:
                                    wallPattern[i] = 3;
                                    break;
                                case 3:
                                    wallPattern[i] = 1;
                                    break;
                                case 4:
                                    wallPattern[i] = 0;
                                    break;
                                default:
                                    break;
                            }
                        }

                        sky = new ScrollingBackground(Game.this);
                        sky.setSize(Game.this.width, Game.this.height);
                        // Enough energy for a measured climb. At pace 65, progress rises 2 per
                        // frame, so the top takes 600 frames at about 13 energy each, 7800 in all,
                        // leaving a margin over the 900 floor.
                        energy = 12000;
                        // Chained assignments zero the clock, the canvas's seconds and the
                        // progress together, so the time score counts from the level's creation.
                        // The start key on the intro screen zeroes seconds again.
                        elapsed = Game.this.seconds = progress = 0;
                        animTimer = stepFrames = Game.this.result = stepTimer = 0;
                        // Starts standing on the ground.
                        climbState = 1;
                    }

                    private void resetCloud(int index) {
                        cloudPositions[index][0] = (Game.this.random.nextInt() & 0x7fffffff) % 100 + Game.this.width;
                        cloudPositions[index][1] = (Game.this.random.nextInt() & 0x7fffffff) % 60 + 8;
                        cloudPositions[index][2] = (Game.this.random.nextInt() & 0x7fffffff) % 2 + 1;
                    }

                    // Draws the sky over the whole screen, then the track, clouds, scenery,
                    // climber and the three gauges. After a loss or a win it counts 20 frames and
                    // moves to the result screen.
                    final void draw(Graphics graphics) {
                        sky.draw(graphics, 0, 0, Game.this.width, Game.this.height, 0x9399ae, 0xfcff05, sky.offset);
                        drawProgress(graphics);
                        drawClouds(graphics);
                        drawScenery(graphics);
                        drawClimber(graphics);
                        drawEnergy(graphics);
                        drawSpeed(graphics);
                        drawTime(graphics);
                        switch (Game.this.result) {
                            case -1:
                                stepTimer++;
                                graphics.drawImage(gameOverImage, Game.this.width / 2, Game.this.height - 48, 33);
                                switch (stepTimer) {
                                    case 20:
                                        Game.this.screen = 11;
                                        // A loss zeroes both scores after the 20-frame delay, so
                                        // the result screen shows 0 even though update() had set
                                        // score from the time.
                                        Game.this.finalScore = Game.this.score = 0;
                                        break;
                                    default:
                                        break;
                                }
                                return;

                            case 1:
                                stepTimer++;
                                switch (stepTimer) {
                                    case 20:
                                        Game.this.screen = 11;
                                        // A win keeps the time-based score set in drawProgress().
                                        Game.this.finalScore = Game.this.score;
                                        return;
                                    default:
                                        return;
                                }

                            default:
                                break;
                        }
                    }

                    // Animates the climber by state. In -2 each sub-phase runs a fixed number of
                    // frames (4, 9, 8, then 12) and the last one returns to standing on a step. In
                    // -1 the four sub-phases (4, 9, 10 and 6 frames) lift the climber from the
                    // ground onto the first step. States 1 and 2 draw a still figure.
                    private void drawClimber(Graphics graphics) {
                        switch (climbState) {
                            case -2:
                                switch (animPhase) {
                                    case 0:
                                        animTimer++;
                                        if (animTimer < 4) {
                                            // The y terms add up to the standing-on-step baseline:
                                            // 208 - 13 - 13 - 21 - 16 + 8 = 153. Each phase
                                            // offsets from it.
                                            graphics.drawImage(climber[1], 45, Game.this.height - 13 - 13 - 21 - 16 + 8 - 2 * animTimer, 36);
                                            break;
                                        }
                                        graphics.drawImage(climber[1], 45, Game.this.height - 13 - 13 - 21 - 16 + 8 - 8, 36);
                                        animPhase = 1;
                                        animTimer = 0;
                                        break;

                                    case 1:
                                        animTimer++;
                                        if (animTimer < 9) {
                                            graphics.drawImage(climber[1], 45, Game.this.height - 13 - 13 - 21 - 16 + 8 - 8 - animTimer, 36);
                                            break;
                                        }
                                        graphics.drawImage(climber[1], 45, Game.this.height - 13 - 13 - 21 - 16 + 8 - 8 - 9, 36);
                                        animPhase = 2;
                                        animTimer = 0;
                                        break;

                                    case 2:
                                        animTimer++;
                                        if (animTimer < 8) {
                                            graphics.drawImage(climber[2], 45, Game.this.height - 13 - 13 - 21 - 16 + 8 - 8 - 9 - animTimer / 2, 36);
                                            break;
                                        }
                                        graphics.drawImage(climber[2], 45, Game.this.height - 13 - 13 - 21 - 16 + 8 - 8 - 9 - 4, 36);
                                        animPhase = 3;
                                        animTimer = 0;
                                        break;

                                    case 3:
                                        animTimer++;
                                        if (animTimer < 6) {
                                            graphics.drawImage(climber[2], 45 + 2 * animTimer, Game.this.height - 13 - 13 - 21 - 16 + 8 - 8 - 9 - 4 + 3 * animTimer / 2, 36);
                                            break;
                                        }
                                        if (animTimer < 12) {
                                            graphics.drawImage(climber[3], 57, Game.this.height - 13 - 13 - 21 - 16 + 8, 36);
                                            // Above pace 100, a sweat drop drifts off during the
                                            // second half of the last phase.
                                            if (pace > 100) {
                                                graphics.drawImage(sweatImage, 51 - animTimer / 2, Game.this.height - 13 - 13 - 21 - 16 + 8 - 8 - 9 - 4 + 18 - animTimer / 3 - 30, 36);
                                            }
                                            break;
                                        }
                                        graphics.drawImage(climber[3], 57, Game.this.height - 13 - 13 - 21 - 16 + 8, 36);
                                        animPhase = 0;
                                        animTimer = 0;
                                        // Back to standing on a step. update() or the next key
                                        // starts another step.
                                        climbState = 2;
                                        break;

                                    default:
                                        break;
                                }

                                stepFrames++;
                                break;

                            case -1:
                                switch (animPhase) {
                                    case 0:
                                        animTimer++;
                                        if (animTimer < 4) {
                                            graphics.drawImage(climber[1], -9, Game.this.height - 13 - 3 * animTimer, 36);
                                            return;
                                        }
                                        graphics.drawImage(climber[1], -9, Game.this.height - 13 - 13, 36);
                                        animPhase = 1;
                                        animTimer = 0;
                                        return;

                                    case 1:
                                        animTimer++;
                                        if (animTimer < 9) {
                                            graphics.drawImage(climber[1], -9 + 2 * animTimer, Game.this.height - 13 - 13 - 2 * animTimer, 36);
                                            return;
                                        }
                                        graphics.drawImage(climber[1], 10, Game.this.height - 13 - 13 - 21, 36);
                                        animPhase = 2;
                                        animTimer = 0;
                                        return;

                                    case 2:
                                        animTimer++;
                                        if (animTimer < 10) {
                                            graphics.drawImage(climber[2], 10 + 2 * animTimer, Game.this.height - 13 - 13 - 21 - animTimer, 36);
                                            return;
                                        }
                                        graphics.drawImage(climber[2], 32, Game.this.height - 13 - 13 - 21 - 16, 36);
                                        animPhase = 3;
                                        animTimer = 0;
                                        return;

                                    case 3:
                                        animTimer++;
                                        if (animTimer < 6) {
                                            graphics.drawImage(climber[3], 32 + 3 * animTimer, Game.this.height - 13 - 13 - 21 - 16 + animTimer, 36);
                                            return;
                                        }
                                        graphics.drawImage(climber[3], 57, Game.this.height - 13 - 13 - 21 - 16 + 8, 36);
                                        animPhase = 0;
                                        animTimer = 0;
                                        // The first climb ends on the same spot and in the same
                                        // state as a normal step, so later steps start from a
                                        // common position.
                                        climbState = 2;
                                        break;

                                    default:
                                        break;
                                }
                                return;

                            case 1:
                                graphics.drawImage(climber[0], 0, Game.this.height - 13, 36);
                                return;

                            case 2:
                                graphics.drawImage(climber[0], 57, Game.this.height - 13 - 13 - 21 - 16 + 8, 36);
                                return;

                            default:
                                break;
                        }
                    }

                    // Draws the track from x 26 to 146 with end ticks. It advances progress by
                    // pace/31 per frame until 1200, where it clamps and declares the win once.
                    private void drawProgress(Graphics graphics) {
                        graphics.setColor(0);
                        graphics.drawLine(Game.this.width / 2 - 62, 5, Game.this.width / 2 - 62 + 120, 5);
                        graphics.drawLine(Game.this.width / 2 - 62, 3, Game.this.width / 2 - 62, 7);
                        graphics.drawLine(Game.this.width / 2 - 62 + 120, 3, Game.this.width / 2 - 62 + 120, 7);
                        if (progress >= 1200) {
                            progress = 1200;
                            if (Game.this.result != 1) {
                                Game.this.result = 1;
                                stepTimer = 0;
                                // Winning score is 100 minus whole seconds, so slower climbs score
                                // less; above 100 seconds it stays at 0.
                                Game.this.score = Math.max(0, 100 - Game.this.seconds);
                            }
                        } else if (Game.this.result != -1) {
                            // Integer division: pace 30 or below adds nothing, 35 to 60 add 1 and
                            // 65 to 120 add 2 or 3, so the pace has to be raised to gain ground.
                            progress += pace / 31;
                        }
                        // The marker starts at x 28 and ends at x 148, 120 px for 1200 units.
                        graphics.drawImage(progressMarker, Game.this.width / 2 - 60 + progress / 10, 8, 33);
                    }

                    // During a step the ground slides left and down by 2*pace/3 hundredths of a
                    // pixel per frame. It is never reset, so it keeps drifting off-screen as the
                    // climb goes on.
                    private void drawScenery(Graphics graphics) {
                        switch (climbState) {
                            case -2:
                                groundX -= 2 * pace / 3;
                                groundY += 2 * pace / 3;
                                break;
                            default:
                                break;
                        }

                        graphics.drawImage(groundImage, -15 + groundX / 100, Game.this.height + groundY / 100, 36);
                        graphics.drawImage(floorTile, groundX / 100, 197 + groundY / 100, 36);
                        graphics.drawImage(floorTile, 70 + groundX / 100, 197 + groundY / 100, 36);
                        graphics.drawImage(templeImage, Game.this.width, Game.this.height, 40);
                        drawStairs(graphics);
                    }

                    // While stepping, 15 stair images shift down-left by stairX/4 and stairY/4,
                    // growing 9 and 7 per frame for 24 frames (up to 54 px and 42 px). At rest 11
                    // stairs sit at their base positions. The wall is drawn with the same shift.
                    private void drawStairs(Graphics graphics) {
                        switch (climbState) {
                            case -2:
                                loop = 0;
                                while (loop < 15) {
                                    graphics.drawImage(stairImage, 10 - stairX / 4 + loop * 18, 194 + stairY / 4 - loop * 14, 20);
                                    loop++;
                                }

                                drawWall(graphics, -15 + stairX / 4, 81 + stairY / 4);
                                if (scrollFrames++ < 24) {
                                    stairX += 9;
                                    stairY += 7;
                                    return;
                                }
                                break;

                            default:
                                loop = 0;
                                while (loop < 11) {
                                    graphics.drawImage(stairImage, 10 + loop * 18, 194 - loop * 14, 20);
                                    loop++;
                                }

                                drawWall(graphics, -15, 81);
                                break;
                        }
                    }

                    // Draws up to six columns of five wall tiles, mirrored from the right edge.
                    // Each column is 27 px further along and 21 px lower than the previous one,
                    // with rows 22 px apart. A column is skipped when its left edge is past the
                    // screen, and a tile when its top is below the bottom.
                    private void drawWall(Graphics graphics, int x, int y) {
                        if (Game.this.width - (x - 27) - 15 < Game.this.width) {
                            loop = 0;
                            while (loop < 5) {
                                if (y + loop * 22 - 21 < Game.this.height) {
                                    graphics.drawImage(wallTiles[wallPattern[loop]], Game.this.width - (x - 27) - 15, y + loop * 22 - 21, 20);
                                }
                                loop++;
                            }
                        }

                        if (Game.this.width - x - 15 < Game.this.width) {
                            loop = 0;
                            while (loop < 5) {
                                if (y + loop * 22 < Game.this.height) {
                                    graphics.drawImage(wallTiles[wallPattern[loop]], Game.this.width - x - 15, y + loop * 22, 20);
                                }
                                loop++;
                            }
                        }

                        if (Game.this.width - (x + 27) - 15 < Game.this.width) {
                            loop = 0;
                            while (loop < 5) {
                                if (y + loop * 22 + 21 < Game.this.height) {
                                    graphics.drawImage(wallTiles[wallPattern[loop]], Game.this.width - (x + 27) - 15, y + loop * 22 + 21, 20);
                                }
                                loop++;
                            }
                        }

                        if (Game.this.width - (x + 54) - 15 < Game.this.width) {
                            loop = 0;
                            while (loop < 5) {
                                if (y + loop * 22 + 42 < Game.this.height) {
                                    graphics.drawImage(wallTiles[wallPattern[loop]], Game.this.width - (x + 54) - 15, y + loop * 22 + 42, 20);
                                }
                                loop++;
                            }
                        }

                        if (Game.this.width - (x + 81) - 15 < Game.this.width) {
                            loop = 0;
                            while (loop < 5) {
                                if (y + loop * 22 + 63 < Game.this.height) {
                                    graphics.drawImage(wallTiles[wallPattern[loop]], Game.this.width - (x + 81) - 15, y + loop * 22 + 63, 20);
                                }
                                loop++;
                            }
                        }

                        if (Game.this.width - (x + 108) - 15 < Game.this.width) {
                            loop = 0;
                            while (loop < 5) {
                                if (y + loop * 22 + 84 < Game.this.height) {
                                    graphics.drawImage(wallTiles[wallPattern[loop]], Game.this.width - (x + 108) - 15, y + loop * 22 + 84, 20);
                                }
                                loop++;
                            }
                        }

                        if (Game.this.width - (x + 135) - 15 < Game.this.width) {
                            loop = 0;
                            while (loop < 5) {
                                if (y + loop * 22 + 105 < Game.this.height) {
                                    graphics.drawImage(wallTiles[wallPattern[loop]], Game.this.width - (x + 135) - 15, y + loop * 22 + 105, 20);
                                }
                                loop++;
                            }
                        }
                    }

                    // Draws a cloud only when some of it could be visible (x between -30 and
                    // width), but moves every cloud every frame.
                    private void drawClouds(Graphics graphics) {
                        loop = 0;
                        while (loop < clouds.length) {
                            if (cloudPositions[loop][0] < Game.this.width && cloudPositions[loop][0] > -30) {
                                graphics.drawImage(clouds[loop], cloudPositions[loop][0], cloudPositions[loop][1], 20);
                            }
                            moveCloud(loop);
                            loop++;
                        }
                    }

                    private void moveCloud(int index) {
                        switch (index) {
                            case 0:
                                if (cloudPositions[index][0] < -100) {
                                    resetCloud(index);
                                }
                                break;
                            default:
                                if (cloudPositions[index][0] < -80) {
                                    resetCloud(index);
                                }
                                break;
                        }
                        cloudPositions[index][0] -= cloudPositions[index][2];
                    }

                    // Speed gauge with 20 segments, one per 6 pace, so pace 120 fills all 20.
                    private void drawSpeed(Graphics graphics) {
                        graphics.drawImage(speedLabel, 48, 20, 40);
                        loop = 0;
                        while (loop < 20) {
                            graphics.drawImage(emptyBar, 56 + 5 * loop, 20, 36);
                            loop++;
                        }
                        loop = 0;
                        while (loop < pace / 6) {
                            graphics.drawImage(redBar, 56 + 5 * loop, 20, 36);
                            loop++;
                        }
                    }

                    // Energy gauge with 20 segments of 600 each. It also applies the per-frame
                    // drain, which stops once progress passes 1180.
                    private void drawEnergy(Graphics graphics) {
                        graphics.drawImage(energyLabel, 48, 35, 40);
                        loop = 0;
                        while (loop < 20) {
                            graphics.drawImage(emptyBar, 56 + 5 * loop, 35, 36);
                            loop++;
                        }
                        loop = 0;
                        while (loop < energy / 600) {
                            graphics.drawImage(greenBar, 56 + 5 * loop, 35, 36);
                            loop++;
                        }
                        if (progress <= 1180) {
                            if (pace > 110) {
                                // Above pace 110 the drain is heavier. At pace 120 with fatigue
                                // 12: 30 + 2 + 10 = 42 per frame, so 12000 lasts under 300 frames,
                                // short of the 400 needed at that pace.
                                energy = energy - 3 * pace / 12 - fatigue / 5 - pace / 11;
                                return;
                            }
                            // At lower paces a pace/13 credit offsets part of the cost. At pace
                            // 65: 16 + 2 - 5 = 13 per frame. At pace 0 energy still falls by 2 per
                            // frame once fatigue is set.
                            energy = energy - 3 * pace / 12 - fatigue / 5 + pace / 13;
                        }
                    }

                    // Clock digits right-aligned to the right edge: one digit below 10, two digits
                    // up to 98.
                    private void drawTime(Graphics graphics) {
                        graphics.drawImage(timeLabel, Game.this.width - 25 - 36 - 5, Game.this.height - 3, 36);
                        if (elapsed < 10) {
                            graphics.drawImage(Game.this.digits[elapsed], Game.this.width, Game.this.height - 3, 40);
                            return;
                        }
                        if (elapsed < 99) {
                            graphics.drawImage(Game.this.digits[elapsed / 10], Game.this.width - 10, Game.this.height - 3, 40);
                            graphics.drawImage(Game.this.digits[elapsed % 10], Game.this.width, Game.this.height - 3, 40);
                        }
                    }

                    // Checks for the loss first. energy/300 <= 2 means energy below 900. Then,
                    // while undecided, it triggers timed steps and refreshes fatigue and the
                    // clock.
                    final void update() {
                        if (energy / 300 <= 2 && Game.this.result != -1) {
                            Game.this.playGameOverSound();
                            Game.this.score = 100 - Game.this.seconds;
                            gameOverImage = Game.this.loadImage("/res/go.png");
                            Game.this.setResult(-1);
                            stepTimer = 0;
                            return;
                        }
                        if (Game.this.result == 0) {
                            // With a nonzero pace a step starts once stepTimer passes 40 -
                            // 2*pace/5. At pace 65 that is 14, so a step every 16 frames, but only
                            // when the climber is standing on a step (state 2).
                            if (pace > 0 && stepTimer++ > 40 - 2 * pace / 5) {
                                switch (climbState) {
                                    case 2:
                                        climbState = -2;
                                        stepFrames = 0;
                                        scrollFrames = 0;
                                        stairX = 0;
                                        stairY = 0;
                                        break;
                                    default:
                                        break;
                                }

                                stepTimer = 0;
                            }
                            // Fatigue is redrawn every 12 frames.
                            if (fatigueTimer++ > 10) {
                                fatigue = (Game.this.random.nextInt() & 0x7fffffff) % 5 + 10;
                                fatigueTimer = 0;
                            }
                            elapsed = Game.this.seconds;
                        }
                    }

                    // Any key also starts a climb: the first press leaves the ground, and later
                    // presses begin a step when standing. Arrow keys then change the pace.
                    final void keyPressed(int key) {
                        switch (climbState) {
                            case 1:
                                climbState = -1;
                                break;

                            case 2:
                                climbState = -2;
                                stepFrames = 0;
                                scrollFrames = 0;
                                stairX = 0;
                                stairY = 0;
                                break;

                            default:
                                break;
                        }

                        switch (key) {
                            case -4:
                            case KEY_NUM6:
                                // Right or 6 raises the pace by 5 up to 120, and left or 4 lowers
                                // it by 5 down to 0.
                                if (pace >= 120) {
                                    pace = 120;
                                    break;
                                }
                                pace += 5;
                                break;

                            case -3:
                            case KEY_NUM4:
                                if (pace <= 0) {
                                    pace = 0;
                                    break;
                                }
                                pace -= 5;
                                break;

                            default:
                                break;
                        }

                        switch (started) {
                            case 0:
                                started = 1;
                                break;
                            default:
                                break;
                        }
                    }

                    final void keyReleased() {
                    }
                };
                return;

            case 6:
                // Level 6, a weight-lifting round with the same two-meter lock as level 3, here
                // power and timing. A hit within one segment of both targets plays the lift,
                // scores 2, speeds the meters by 5 and picks new targets. A miss ends the game
                // after a spark and game-over sequence. outcome holds the latest result (1 hit, -1
                // miss), and once it is -1 presses are ignored.
                scene = new Scene(this) {
                    ScrollingBackground sky;
                    Image[] clouds;
                    Image[] liftPoses;
                    Image[] sparks;
                    Image sweatLeft;
                    Image sweatRight;
                    Image figure;
                    Image strainFigure;
                    Image monk;
                    Image powerLabel;
                    Image redBar;
                    Image emptyBar;
                    Image timingLabel;
                    Image greenBar;
                    Image platform;
                    Image basket;
                    Image raisedBasket;
                    Image gameOverImage;
                    int[][] cloudPositions;
                    int stage;
                    // 1 after a hit and -1 after a miss. Kept in the scene rather than in the
                    // canvas's result.
                    int outcome;
                    // Meter speed, moving (speed + 10) / 10 per frame: 2 at 11, 3 from 21, 4 from
                    // 31. After a miss it is zeroed and reused as the frame counter of the ending.
                    int speed;
                    // 1 and 2 mean power rising and falling, 4 and 5 timing rising and falling,
                    // and 3 the lift animation.
                    int meterMode;
                    int powerTarget;
                    int power;
                    int timingTarget;
                    int timing;
                    // Frames into the lift animation. It runs 0..41 and then resets.
                    int liftTimer;
                    int barIndex;

                    {
                        Game.this.levelBackground = Game.this.loadImage("/res/l3/bg.png");
                        clouds = new Image[2];
                        for (int i = 0; i < clouds.length; i++) {
                            clouds[i] = Game.this.loadImage("/res/l2/y" + (i + 1) + ".png");
                        }

                        sparks = new Image[2];
                        for (int i = 0; i < sparks.length; i++) {
                            sparks[i] = Game.this.loadImage("/res/l7/s" + i + ".png");
                        }

                        liftPoses = new Image[4];
                        for (int i = 0; i < liftPoses.length; i++) {
                            liftPoses[i] = Game.this.loadImage("/res/l6/" + i + ".png");
                        }

                        sweatLeft = Game.this.loadImage("/res/l2/w1.png");
                        sweatRight = Game.this.loadImage("/res/l2/w4.png");
                        figure = Game.this.loadImage("/res/l2/h.png");
                        monk = Game.this.loadImage("/res/l6/y.png");
                        strainFigure = Game.this.loadImage("/res/l6/s.png");
                        powerLabel = Game.this.loadImage("/res/p.png");
                        redBar = Game.this.loadImage("/res/r.png");
                        emptyBar = Game.this.loadImage("/res/w.png");
                        timingLabel = Game.this.loadImage("/res/e.png");
                        greenBar = Game.this.loadImage("/res/g.png");
                        Game.this.loadImage("/res/l2/cr.png");
                        platform = Game.this.loadImage("/res/l6/5.png");
                        basket = Game.this.loadImage("/res/l6/6.png");
                        raisedBasket = Game.this.loadImage("/res/l6/7.png");
                        cloudPositions = new int[2][3];
                        for (int i = 0; i < cloudPositions.length; i++) {
                            resetCloud(i);
                        }

                        sky = new ScrollingBackground(Game.this);
                        sky.setSize(Game.this.width, 136);
                        speed = 11;
                        // The round starts with the power meter rising and a fresh pair of
                        // targets.
                        resetRound();
                        pickTargets();
                    }

                    private void resetRound() {
                        stage = 0;
                        meterMode = 1;
                    }

                    // Targets are segment indices 5..16, checked with the same ±1 rule as level 3.
                    private void pickTargets() {
                        powerTarget = (Game.this.random.nextInt() & 0x7fffffff) % 12 + 5;
                        timingTarget = (Game.this.random.nextInt() & 0x7fffffff) % 12 + 5;
                    }

                    private void resetCloud(int index) {
                        cloudPositions[index][0] = (Game.this.random.nextInt() & 0x7fffffff) % 100 + Game.this.width;
                        cloudPositions[index][1] = (Game.this.random.nextInt() & 0x7fffffff) % 60 + 8;
                        cloudPositions[index][2] = (Game.this.random.nextInt() & 0x7fffffff) % 2 + 1;
                    }

                    // Draws the scene in stage 0. After a miss, speed counts frames: sparks rise
                    // for 50 frames, the game-over tune starts at frame 55, the image shows and
                    // the result screen follows once speed passes 70.
                    final void draw(Graphics graphics) {
                        switch (stage) {
                            case 0:
                                sky.draw(graphics, 0, 0, Game.this.width, 136, 0x66ccfe, 0xb7f4fe, sky.offset);
                                graphics.drawImage(Game.this.levelBackground, 0, Game.this.height, 36);
                                drawClouds(graphics);
                                drawMeters(graphics);
                                drawLifter(graphics);
                                Game.this.drawScore(graphics, 5, Game.this.height - 22);
                                switch (outcome) {
                                    case -1:
                                        speed++;
                                        if (speed < 50) {
                                            switch (speed % 2) {
                                                case 0:
                                                    // Sparks alternate sides each frame and rise 3 px
                                                    // per frame, starting near height - 75.
                                                    graphics.drawImage(sparks[0], Game.this.width / 2 + (Game.this.random.nextInt() & 0x7fffffff) % 5, Game.this.height - 3 * (speed + 25), 33);
                                                    return;
                                                case 1:
                                                    graphics.drawImage(sparks[1], Game.this.width / 2 - (Game.this.random.nextInt() & 0x7fffffff) % 5, Game.this.height - 3 * (speed + 25), 33);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }

                                        switch (speed) {
                                            case 55:
                                                Game.this.playGameOverSound();
                                                break;
                                            default:
                                                break;
                                        }

                                        graphics.drawImage(gameOverImage, Game.this.width / 2, Game.this.height - 50, 33);
                                        if (speed > 70) {
                                            Game.this.screen = 11;
                                        }
                                        return;

                                    default:
                                        return;
                                }

                            default:
                                break;
                        }
                    }

                    // Same meter logic as level 3: counter bounces between 0 and 118, 6 units per
                    // segment, with the locked power value shown while timing sweeps.
                    private void drawMeters(Graphics graphics) {
                        graphics.drawImage(powerLabel, 50, 10, 24);
                        barIndex = 0;
                        while (barIndex < 19) {
                            graphics.drawImage(emptyBar, 60 + barIndex * 5, 10, 24);
                            barIndex++;
                        }

                        graphics.drawImage(timingLabel, 50, 25, 24);
                        barIndex = 0;
                        while (barIndex < 19) {
                            graphics.drawImage(emptyBar, 60 + barIndex * 5, 25, 24);
                            barIndex++;
                        }

                        switch (meterMode) {
                            case -2:
                            case 3:
                                barIndex = 0;
                                while (barIndex < timing / 6) {
                                    graphics.drawImage(greenBar, 60 + barIndex * 5, 25, 24);
                                    barIndex++;
                                }
                                barIndex = 0;
                                while (barIndex < power / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 1:
                                Game.this.counter += (speed + 10) / 10;
                                if (Game.this.counter > 118) {
                                    meterMode = 2;
                                    Game.this.counter = 118;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 2:
                                Game.this.counter -= (speed + 10) / 10;
                                if (Game.this.counter < 0) {
                                    meterMode = 1;
                                    Game.this.counter = 0;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 4:
                                Game.this.counter += (speed + 10) / 10;
                                if (Game.this.counter > 118) {
                                    meterMode = 5;
                                    Game.this.counter = 118;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(greenBar, 60 + barIndex * 5, 25, 24);
                                    barIndex++;
                                }
                                barIndex = 0;
                                while (barIndex < power / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            case 5:
                                Game.this.counter -= (speed + 10) / 10;
                                if (Game.this.counter < 0) {
                                    meterMode = 4;
                                    Game.this.counter = 0;
                                }
                                barIndex = 0;
                                while (barIndex < Game.this.counter / 6) {
                                    graphics.drawImage(greenBar, 60 + barIndex * 5, 25, 24);
                                    barIndex++;
                                }
                                barIndex = 0;
                                while (barIndex < power / 6) {
                                    graphics.drawImage(redBar, 60 + barIndex * 5, 10, 24);
                                    barIndex++;
                                }
                                break;

                            default:
                                break;
                        }

                        graphics.drawImage(redBar, 55 + powerTarget * 5, 10, 24);
                        graphics.drawImage(greenBar, 55 + timingTarget * 5, 25, 24);
                    }

                    // Idle figure with baskets and monks while the meters run. In mode 3 it plays
                    // the lift: raise over 12 frames, hold while liftTimer is below 30, lower
                    // until 41, and then restart the power meter with new targets.
                    private void drawLifter(Graphics graphics) {
                        switch (meterMode) {
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                                graphics.drawImage(platform, Game.this.width / 2, Game.this.height - 15 - 5, 33);
                                graphics.drawImage(basket, Game.this.width / 2 - 50, Game.this.height - 15 - 10, 33);
                                graphics.drawImage(basket, Game.this.width / 2 + 50, Game.this.height - 15 - 10, 33);
                                graphics.drawImage(figure, Game.this.width / 2, Game.this.height - 15 - 10, 33);
                                graphics.drawImage(liftPoses[0], Game.this.width / 2, Game.this.height - 15 - 10 - 30 - 2, 33);
                                drawMonks(graphics, Game.this.width / 2, Game.this.height - 15 - 10);
                                return;

                            case 3:
                                graphics.drawImage(platform, Game.this.width / 2, Game.this.height - 15 - 5, 33);
                                if (liftTimer < 12) {
                                    graphics.drawImage(figure, Game.this.width / 2, Game.this.height - 15 - 10, 33);
                                    // liftTimer / 3 gives frames 0..3 while rising. While
                                    // lowering, (41 - liftTimer) / 3 counts back from 3 at
                                    // liftTimer 30 to 0 at 40.
                                    drawLiftPose(graphics, liftTimer / 3);
                                } else if (liftTimer < 30) {
                                    graphics.drawImage(strainFigure, Game.this.width / 2, Game.this.height - 15 - 10, 33);
                                    drawMonks(graphics, Game.this.width / 2, Game.this.height - 15 - 10 - 15);
                                    graphics.drawImage(raisedBasket, Game.this.width / 2 - 50, Game.this.height - 15 - 10 - 2, 33);
                                    graphics.drawImage(raisedBasket, Game.this.width / 2 + 50, Game.this.height - 15 - 10 - 2, 33);
                                    // Sweat shows only once speed is above 30, which after hits of
                                    // +5 from 11 is from the fourth hit on.
                                    if (speed > 30) {
                                        drawSweat(graphics);
                                    }
                                } else if (liftTimer < 41) {
                                    graphics.drawImage(figure, Game.this.width / 2, Game.this.height - 15 - 10, 33);
                                    drawLiftPose(graphics, (41 - liftTimer) / 3);
                                } else {
                                    graphics.drawImage(figure, Game.this.width / 2, Game.this.height - 15 - 10, 33);
                                    graphics.drawImage(liftPoses[0], Game.this.width / 2, Game.this.height - 15 - 30 - 10, 33);
                                    graphics.drawImage(basket, Game.this.width / 2 - 50, Game.this.height - 15 - 10, 33);
                                    graphics.drawImage(basket, Game.this.width / 2 + 50, Game.this.height - 15 - 10, 33);
                                    drawMonks(graphics, Game.this.width / 2, Game.this.height - 15 - 10);
                                    // Mode 2 with counter at 0, which the timing lock left, makes
                                    // the next drawMeters() clamp to 0 and switch to rising, so
                                    // the power sweep restarts from the bottom.
                                    meterMode = 2;
                                    liftTimer = 0;
                                    pickTargets();
                                }
                                liftTimer++;
                                break;

                            default:
                                break;
                        }
                    }

                    // Draws one frame of the lift. The figure, monks and baskets rise together by
                    // 1, 4, 6 and 6 px for frames 0 to 3, and the raised basket image is used from
                    // frame 2.
                    private void drawLiftPose(Graphics graphics, int frame) {
                        switch (frame) {
                            case 0:
                                graphics.drawImage(liftPoses[frame], Game.this.width / 2, Game.this.height - 15 - 10 - 30 - 1, 33);
                                drawMonks(graphics, Game.this.width / 2, Game.this.height - 15 - 10 - 1);
                                graphics.drawImage(basket, Game.this.width / 2 - 50, Game.this.height - 15 - 10, 33);
                                graphics.drawImage(basket, Game.this.width / 2 + 50, Game.this.height - 15 - 10, 33);
                                return;
                            case 1:
                                graphics.drawImage(liftPoses[frame], Game.this.width / 2, Game.this.height - 15 - 10 - 30 - 4, 33);
                                drawMonks(graphics, Game.this.width / 2, Game.this.height - 15 - 10 - 4);
                                graphics.drawImage(basket, Game.this.width / 2 - 50, Game.this.height - 15 - 10, 33);
                                graphics.drawImage(basket, Game.this.width / 2 + 50, Game.this.height - 15 - 10, 33);
                                return;
                            case 2:
                                graphics.drawImage(liftPoses[frame], Game.this.width / 2, Game.this.height - 15 - 10 - 30 - 6, 33);
                                drawMonks(graphics, Game.this.width / 2, Game.this.height - 15 - 10 - 6);
                                graphics.drawImage(raisedBasket, Game.this.width / 2 - 50, Game.this.height - 15 - 10, 33);
                                graphics.drawImage(raisedBasket, Game.this.width / 2 + 50, Game.this.height - 15 - 10, 33);
                                return;
                            case 3:
                                graphics.drawImage(liftPoses[frame], Game.this.width / 2, Game.this.height - 15 - 10 - 30 - 10 + 4, 33);
                                drawMonks(graphics, Game.this.width / 2, Game.this.height - 15 - 10 - 10 + 4);
                                graphics.drawImage(raisedBasket, Game.this.width / 2 - 50, Game.this.height - 15 - 10 - 2, 33);
                                graphics.drawImage(raisedBasket, Game.this.width / 2 + 50, Game.this.height - 15 - 10 - 2, 33);
                                break;
                            default:
                                break;
                        }
                    }

                    // One monk is drawn 50 px to each side of x, 15 px above y.
                    private void drawMonks(Graphics graphics, int x, int y) {
                        graphics.drawImage(monk, x - 50, y - 15, 33);
                        graphics.drawImage(monk, x + 50, y - 15, 33);
                    }

                    // Called only while liftTimer is 12..29. The two drops move outward one pixel
                    // per frame while liftTimer is 12 to 16.
                    private void drawSweat(Graphics graphics) {
                        if (liftTimer - 11 < 3) {
                            graphics.drawImage(sweatLeft, Game.this.width / 2 - 15 - (liftTimer - 11), Game.this.height - 5 - 75 - 10, 33);
                            graphics.drawImage(sweatRight, Game.this.width / 2 + 15 + liftTimer - 11, Game.this.height - 5 - 75 - 10, 33);
                            return;
                        }
                        if (liftTimer - 11 < 6) {
                            graphics.drawImage(sweatLeft, Game.this.width / 2 - 15 - (liftTimer - 11), Game.this.height - 5 - 75 - 10, 33);
                            graphics.drawImage(sweatRight, Game.this.width / 2 + 15 + liftTimer - 11, Game.this.height - 5 - 75 - 10, 33);
                        }
                    }

                    // Empty. Level 6 advances in draw() and keyPressed().
                    final void update() {
                    }

                    private void drawClouds(Graphics graphics) {
                        for (int i = 0; i < clouds.length; i++) {
                            graphics.drawImage(clouds[i], cloudPositions[i][0], cloudPositions[i][1], 20);
                            moveCloud(i);
                        }
                    }

                    private void moveCloud(int index) {
                        switch (index) {
                            case 0:
                                if (cloudPositions[index][0] < -100) {
                                    resetCloud(index);
                                }
                                break;
                            default:
                                if (cloudPositions[index][0] < -80) {
                                    resetCloud(index);
                                }
                                break;
                        }
                        cloudPositions[index][0] -= cloudPositions[index][2];
                    }

                    // Fire or 5 locks power, then timing. The second lock decides the lift, and
                    // outcome -1 blocks all further presses.
                    final void keyPressed(int key) {
                        switch (key) {
                            case -5:
                            case KEY_NUM5:
                                switch (stage) {
                                    case 0:
                                        if (outcome != -1) {
                                            switch (meterMode) {
                                                case 1:
                                                case 2:
                                                    power = Game.this.counter;
                                                    Game.this.counter = 0;
                                                    meterMode = 4;
                                                    return;
                                                case 4:
                                                case 5:
                                                    // Unlike level 3, counter is cleared here, which
                                                    // lets the lift's mode 2 restart the power meter
                                                    // from 0.
                                                    timing = Game.this.counter;
                                                    Game.this.counter = 0;
                                                    meterMode = 3;
                                                    if (power / 6 >= powerTarget - 1 && power / 6 <= powerTarget + 1 && timing / 6 >= timingTarget - 1
                                                            && timing / 6 <= timingTarget + 1) {
                                                        // A hit speeds up the meters and scores 2. meterMode
                                                        // 3 then plays the lift.
                                                        speed += 5;
                                                        outcome = 1;
                                                        Game.this.score += 2;
                                                        return;
                                                    }
                                                    if (outcome != -1) {
                                                        // A miss zeroes speed, which draw() then counts up
                                                        // as the ending timer.
                                                        speed = 0;
                                                        outcome = -1;
                                                        gameOverImage = Game.this.loadImage("/res/go.png");
                                                        Game.this.finalScore = Game.this.score;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                break;
                        }
                    }

                    final void keyReleased() {
                    }
                };
                return;

            case 7:
                // Level 7, a roof-to-roof jump course. While the jumper waits, an angle needle
                // swings, and fire or 5 starts a power meter. A second press picks power 25, 30 or
                // 35 from the meter and launches a 10-frame rise followed by a fall. Touching the
                // current section's target snaps the jumper onto it, and after 7 frames the score
                // rises by 2 and the scene scrolls left to the next section. Falling below or past
                // the screen costs a life, and losing all three ends the game. The twelve sections
                // loop back to the first.
                scene = new Scene(this) {
                    ScrollingBackground sky;
                    Image[] clouds;
                    Image[] buildings;
                    Image[] sparks;
                    Image[] jumper;
                    Image lifeIcon;
                    Image targetMark;
                    Image dial;
                    Image emptyBar;
                    Image redBar;
                    Image powerLabel;
                    int[][] cloudPositions;
                    int[] buildingOrder;
                    int stage;
                    int speed;
                    // 0 or 6 means waiting with the needle swinging, 1 and 2 the power meter
                    // rising and falling, 3 in flight, and -6 a lost life.
                    int jumpState;
                    // Launch power: 25, 30 or 35.
                    int jumpPower;
                    // Multipurpose frame counter: flight frames, target blinking, life-loss sparks
                    // and the end screen.
                    int timer;
                    int loop;
                    // Current course section 1..12. Each one fixes which building holds the target
                    // and where it lies relative to the buildings.
                    int section;
                    int lives;
                    // Jumper position, top-left anchored.
                    int jumperX;
                    int jumperY;
                    // 1 while airborne or unlanded. land() counts it up and the higher values
                    // select the landing pose.
                    int landFrames;
                    // sine values for 0..89 degrees, scaled to 255
                    private int[] sineTable;
                    // Needle angle in degrees from vertical. It swings between 3 and 87 in steps
                    // of 3.
                    int angle;
                    // Direction of the swing, +1 or -1.
                    int angleStep;
                    // Background scroll in hundredths of a pixel.
                    int scrollX;
                    int groundOffset;
                    // True once the jumper has touched the target. It stops the overlap test from
                    // snapping the position again.
                    boolean landed;
                    // Baseline used for the buildings and targets. It moves during steep jumps and
                    // never drops below the screen height.
                    int groundY;
                    // 1 while the course scrolls after a landing. Jumps are refused until
                    // saveStart() sets it back to 0.
                    int advancing;
                    // x positions of the three building slots that the sections rotate through.
                    int buildingA;
                    int buildingB;
                    int buildingC;
                    // Position the jumper returns to after a lost life, saved at the start of each
                    // section.
                    int startX;
                    int startY;

                    {
                        sineTable = new int[]{
                                0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87,
                                91, 95, 100, 104, 108, 112, 116, 120, 124, 128, 131, 135, 139, 143, 146, 150, 154, 157,
                                161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209,
                                212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235, 237, 238, 240, 242, 243,
                                244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255
                        };
                        // Starting at 6 with step -1 gives the swing 6, 3, 6, 9 ... 84, 87, 84, so
                        // every angle seen stays inside 1..89, where the table holds its sine
                        // values.
                        angle = 6;
                        angleStep = -1;
                        scrollX = 0;
                        groundY = Game.this.height;
                        Game.this.levelBackground = Game.this.loadImage("/res/l7/bg2.png");
                        clouds = new Image[2];
                        for (int i = 0; i < clouds.length; i++) {
                            clouds[i] = Game.this.loadImage("/res/l2/y" + (i + 1) + ".png");
                        }

                        sparks = new Image[2];
                        for (int i = 0; i < sparks.length; i++) {
                            sparks[i] = Game.this.loadImage("/res/l7/s" + i + ".png");
                        }

                        jumper = new Image[4];
                        loop = 0;
                        while (loop < jumper.length) {
                            switch (loop) {
                                case 0:
                                    jumper[loop] = Game.this.loadImage("/res/l5/0.png");
                                    break;
                                case 1:
                                    jumper[loop] = Game.this.loadImage("/res/l5/2.png");
                                    break;
                                case 2:
                                    jumper[loop] = Game.this.loadImage("/res/l5/1.png");
                                    break;
                                case 3:
                                    jumper[loop] = Game.this.loadImage("/res/l5/4.png");
                                    break;
                                default:
                                    break;
                            }
                            loop++;
                        }

                        // Four rooftop images plus, at index 4, the same ground image level 5
                        // uses.
                        buildings = new Image[5];
                        for (int i = 0; i < 4; i++) {
                            buildings[i] = Game.this.loadImage("/res/l7/" + i + ".png");
                        }

                        buildings[4] = Game.this.loadImage("/res/l5/h.png");
                        buildingOrder = new int[10];
                        for (int i = 0; i < buildingOrder.length; i++) {
                            switch (i) {
                                case 0:
                                    buildingOrder[i] = 4;
                                    break;
                                case 1:
                                    buildingOrder[i] = 0;
                                    break;
                                case 2:
                                    buildingOrder[i] = 1;
                                    break;
                                case 3:
                                    buildingOrder[i] = 2;
                                    break;
                                case 4:
                                    buildingOrder[i] = 3;
                                    break;
                                case 5:
                                    buildingOrder[i] = 2;
                                    break;
                                case 6:
                                    buildingOrder[i] = 0;
                                    break;
                                case 7:
                                    buildingOrder[i] = 3;
                                    break;
                                case 8:
                                    buildingOrder[i] = 2;
                                    break;
                                case 9:
                                    buildingOrder[i] = 4;
                                    break;
                                default:
                                    break;
                            }
                        }

                        section = 1;
                        jumperX = 25;
                        jumperY = 102;
                        landFrames = 1;
                        lifeIcon = Game.this.loadImage("/res/l7/h.png");
                        targetMark = Game.this.loadImage("/res/l1/x2.png");
                        dial = Game.this.loadImage("/res/l7/c.png");
                        emptyBar = Game.this.loadImage("/res/w.png");
                        redBar = Game.this.loadImage("/res/r.png");
                        powerLabel = Game.this.loadImage("/res/p.png");
                        cloudPositions = new int[2][3];
                        for (int i = 0; i < cloudPositions.length; i++) {
                            resetCloud(i);
                        }

                        sky = new ScrollingBackground(Game.this);
                        sky.setSize(Game.this.width, Game.this.height);
                        speed = 11;
                        lives = 3;
                        resetRound();
                        skipRandom();
                        // The first section starts with the ground partly off the left edge and
                        // the first target building at x 70.
                        buildingA = -86;
                        buildingB = 70;
                        buildingC = 0;
                        advancing = 0;
                        startX = jumperX;
                        startY = jumperY;
                    }

                    // Table lookup with the sign dropped. Angles in this scene stay within 3..87,
                    // so the % 90 wrap is never used.
                    private int sine(int degrees) {
                        if (degrees < 0) {
                            degrees = Math.abs(degrees);
                        }
                        return sineTable[degrees % 90];
                    }

                    // Taken as the sine of the complementary angle. With angle in 3..87, 90 -
                    // angle is also in 3..87.
                    private int cosine(int degrees) {
                        return sine(90 - degrees);
                    }

                    // Reverses direction once the angle leaves 5..85, then steps 3 degrees, so the
                    // ends reached are 3 and 87.
                    private void swingAngle() {
                        if (angle < 5 || angle > 85) {
                            angleStep *= -1;
                        }
                        angle += 3 * angleStep;
                    }

                    private void resetRound() {
                        Game.this.result = 0;
                        stage = 0;
                        jumpState = 0;
                    }

                    // Draws one value from the shared generator and discards it, moving the
                    // sequence on.
                    private void skipRandom() {
                        Game.this.random.nextInt();
                    }

                    private void resetCloud(int index) {
                        cloudPositions[index][0] = (Game.this.random.nextInt() & 0x7fffffff) % 100 + Game.this.width;
                        cloudPositions[index][1] = (Game.this.random.nextInt() & 0x7fffffff) % 60 + 8;
                        cloudPositions[index][2] = (Game.this.random.nextInt() & 0x7fffffff) % 2 + 1;
                    }

                    // The background is drawn twice, side by side, so the scroll wraps without a
                    // gap. The jumper and lives are drawn only while result is 0. After a game
                    // over the game-over image shows for 10 frames and then the result screen
                    // follows.
                    final void draw(Graphics graphics) {
                        switch (stage) {
                            case 0:
                                sky.draw(graphics, 0, 0, Game.this.width, 200, 0x66ccfe, 0xb7f4fe, sky.offset);
                                graphics.drawImage(Game.this.levelBackground, scrollX / 100, Game.this.height + 2 + groundOffset, 36);
                                graphics.drawImage(Game.this.levelBackground, Game.this.width + scrollX / 100, Game.this.height + 2 + groundOffset, 36);
                                drawClouds(graphics);
                                drawDial(graphics);
                                drawPowerBar(graphics);
                                drawBuildings(graphics);
                                Game.this.drawScore(graphics, Game.this.width - 90, Game.this.height - 22);
                                switch (Game.this.result) {
                                    case -1:
                                        timer++;
                                        graphics.drawImage(lifeIcon, Game.this.width / 2, Game.this.height - 50, 33);
                                        if (timer == 10) {
                                            Game.this.screen = 11;
                                            Game.this.finalScore = Game.this.score;
                                        }
                                        return;

                                    case 0:
                                        drawJumper(graphics);
                                        drawLives(graphics);
                                        return;

                                    default:
                                        return;
                                }

                            default:
                                break;
                        }
                    }

                    // Dial with a yellow disc and a two-pixel needle from (45, 15), 12 px long
                    // when pointing straight along an axis (255 / 20). A small angle points up and
                    // a large one points right.
                    private void drawDial(Graphics graphics) {
                        graphics.setColor(0xfafa00);
                        graphics.fillArc(31, 0, 29, 29, 0, 360);
                        graphics.drawImage(dial, 30, 0, 20);
                        graphics.setColor(0);
                        graphics.drawLine(45, 15, 50 + sine(angle) / 20 - 5, 15 - cosine(angle) / 20);
                        graphics.drawLine(45, 14, 50 + sine(angle) / 20 - 5, 15 - cosine(angle) / 20 - 1);
                    }

                    // Fifteen-segment power gauge, one segment per 5 units of counter. It also
                    // moves counter between 0 and 78 while jumpState is 1 or 2, 2 units per frame
                    // at speed 11.
                    private void drawPowerBar(Graphics graphics) {
                        graphics.drawImage(powerLabel, Game.this.width / 2 + 8, 3, 17);
                        loop = 0;
                        while (loop < 15) {
                            graphics.drawImage(emptyBar, 62 + loop * 5, 12, 17);
                            loop++;
                        }

                        loop = 0;
                        while (loop < Game.this.counter / 5) {
                            graphics.drawImage(redBar, 62 + loop * 5, 12, 17);
                            loop++;
                        }

                        switch (jumpState) {
                            case 1:
                                Game.this.counter += (speed + 10) / 10;
                                if (Game.this.counter > 78) {
                                    jumpState = 2;
                                    Game.this.counter = 78;
                                    return;
                                }
                                break;

                            case 2:
                                Game.this.counter -= (speed + 10) / 10;
                                if (Game.this.counter < 0) {
                                    jumpState = 1;
                                    Game.this.counter = 0;
                                }
                                break;

                            default:
                                break;
                        }
                    }

                    // Holds the landing pose for 7 frames (landFrames 1 to 7). Then it scores 2,
                    // returns to waiting, starts the scroll and clears landed for the next
                    // section.
                    private void land() {
                        if (landFrames++ > 6) {
                            jumpState = 6;
                            timer = 0;
                            skipRandom();
                            landFrames = 1;
                            advancing = 1;
                            Game.this.score += 2;
                            landed = false;
                        }
                    }

                    // Draws the jumper by state. In flight it moves the jumper and tests for a
                    // landing on the current section's target. In the life-lost state it plays
                    // sparks and then either restarts at the saved start or ends the game.
                    private void drawJumper(Graphics graphics) {
                        switch (jumpState) {
                            case -6:
                                // In sections 11 and 12 no target is drawn, so drawTarget() does
                                // not advance timer. Only in those sections does this branch count
                                // the sparks itself.
                                if (section == 11 || section == 12) {
                                    timer++;
                                }

                                if (timer < 50) {
                                    switch (timer % 2) {
                                        case 0:
                                            graphics.drawImage(sparks[0], Game.this.width / 2 + (Game.this.random.nextInt() & 0x7fffffff) % 5, Game.this.height - 3 * timer, 33);
                                            return;

                                        case 1:
                                            graphics.drawImage(sparks[1], Game.this.width / 2 - (Game.this.random.nextInt() & 0x7fffffff) % 5, Game.this.height - 3 * timer, 33);
                                            break;

                                        default:
                                            break;
                                    }

                                    return;
                                }

                                // Between frames 50 and 65 nothing is drawn. After that the jumper
                                // returns to the section's start position, or, with no lives left,
                                // the game-over image replaces the life icon and result becomes
                                // -1.
                                if (timer > 65) {
                                    if (lives <= 0) {
                                        if (Game.this.result != -1) {
                                            Game.this.playGameOverSound();
                                            lifeIcon = Game.this.loadImage("/res/go.png");
                                            Game.this.result = -1;
                                            timer = 0;
                                            return;
                                        }
                                        break;
                                    }
                                    jumperX = startX;
                                    jumperY = startY;
                                    jumpState = 6;
                                    timer = 0;
                                }
                                break;

                            case 0:
                            case 1:
                            case 2:
                            case 6:
                                graphics.drawImage(jumper[0], jumperX, jumperY, 20);
                                return;

                            case 3:
                                // For the first 10 frames the jumper rises. Each frame it moves up
                                // by power * sin(90 - angle) / 1600 and right by power *
                                // sin(angle) / 1400. With angle 45 and power 30 the table gives
                                // 181, so 5430 / 1600 = 3 up and 5430 / 1400 = 3 right.
                                if (timer < 10) {
                                    graphics.drawImage(jumper[1], jumperX, jumperY, 20);
                                    jumperY -= jumpPower * sine(90 - angle) / 1600;
                                    jumperX += jumpPower * cosine(90 - angle) / 1400;
                                    // Only powerful jumps near vertical move the baseline: 35 *
                                    // 255 / 6000 = 1 px per frame, while most jumps give 0.
                                    groundY += jumpPower * sine(90 - angle) / 6000;
                                } else {
                                    // After the rise the jumper falls at the same rates it rose,
                                    // until a landing starts land(), whose landFrames count
                                    // switches to the landing pose.
                                    switch (landFrames) {
                                        case 1:
                                            graphics.drawImage(jumper[2], jumperX, jumperY, 20);
                                            jumperY += jumpPower * sine(90 - angle) / 1600;
                                            jumperX += jumpPower * cosine(90 - angle) / 1400;
                                            groundY -= jumpPower * sine(90 - angle) / 6000;
                                            break;

                                        default:
                                            graphics.drawImage(jumper[3], jumperX, jumperY, 20);
                                            break;
                                    }

                                    switch (section) {
                                        case 1:
                                            // The jumper's foot box, 20 by 20 starting 20 px below
                                            // its top, must touch the 10 by 1 target line. It is
                                            // then snapped 30 px above the line and aligned to the
                                            // target's x.
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingB + 15, groundY + 101 - 185, 10, 1)) {
                                                landed = true;
                                                jumperY = groundY + 101 - 185 - 30;
                                                jumperX = buildingB + 15;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 2:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingB + 101, groundY + 108 - 185, 10, 1)) {
                                                jumperY = groundY + 108 - 185 - 30;
                                                jumperX = buildingB + 101;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 3:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingA + 12, groundY - 5 - 57, 10, 1)) {
                                                jumperY = groundY - 5 - 57 - 30;
                                                jumperX = buildingA + 12;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 4:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingC + 20, groundY - 78 + 5, 10, 1)) {
                                                jumperY = groundY - 78 + 5 - 30;
                                                jumperX = buildingC + 20;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 5:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingB + 7, groundY - 174 + 80, 10, 1)) {
                                                jumperY = groundY - 174 + 80 - 30;
                                                jumperX = buildingB + 7;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 6:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingA + 20, groundY - 78 + 5, 10, 1)) {
                                                jumperY = groundY - 78 + 5 - 30;
                                                jumperX = buildingA + 20;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 7:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingC + 15, groundY + 101 - 185, 10, 1)) {
                                                jumperY = groundY + 101 - 185 - 30;
                                                jumperX = buildingC + 15;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 8:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingC + 101, groundY + 108 - 185, 10, 1)) {
                                                jumperY = groundY + 108 - 185 - 30;
                                                jumperX = buildingC + 101;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 9:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingA + 7, groundY - 174 + 80, 10, 1)) {
                                                jumperY = groundY - 174 + 80 - 30;
                                                jumperX = buildingA + 7;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 10:
                                            if (!landed && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingB + 20, groundY - 78 + 5, 10, 1)) {
                                                jumperY = groundY - 78 + 5 - 30;
                                                jumperX = buildingB + 20;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 11:
                                            // The final roof accepts landings along a 70 px wide
                                            // strip, and only once the jumper is past x 108.
                                            if (!landed && jumperX > 108 && Game.overlaps(jumperX, jumperY + 20, 20, 20, buildingC + 15, groundY - 67 + 5, 70, 1)) {
                                                jumperY = groundY - 67 - 38;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        case 12:
                                            // The last section accepts any fall to the ground line
                                            // left of x 140.
                                            if (jumperX < 140 && jumperY >= groundY - 67 - 38) {
                                                jumperY = groundY - 67 - 38;
                                                landed = true;
                                            }

                                            if (landed) {
                                                land();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }

                                // Counts flight frames and moves the jumper from rising to falling
                                // after 10.
                                timer++;
                                return;

                            default:
                                break;
                        }
                    }

                    // Clamps the baseline back to the screen height, so steep jumps can only push
                    // it lower. It then draws the buildings of the current section in their slots,
                    // skipping any starting past the right edge. The blinking target is drawn only
                    // while waiting on a stationary course.
                    private void drawBuildings(Graphics graphics) {
                        if (groundY <= Game.this.height) {
                            groundY = Game.this.height;
                        }

                        switch (section) {
                            case 1:
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[4], buildingA, groundY, 36);
                                }
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[0], buildingB, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingB + 15, groundY + 101 - 185);
                                    return;
                                }
                                break;

                            case 2:
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[0], buildingB, groundY, 36);
                                }
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[1], buildingA, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingB + 101, groundY + 108 - 185);
                                    return;
                                }
                                break;

                            case 3:
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[0], buildingB, groundY, 36);
                                }
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[1], buildingA, groundY, 36);
                                }
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingC, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingA + 12, groundY - 5 - 57);
                                    return;
                                }
                                break;

                            case 4:
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[1], buildingA, groundY, 36);
                                }
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingC, groundY, 36);
                                }
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[3], buildingB, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingC + 20, groundY - 78 + 5);
                                    return;
                                }
                                break;

                            case 5:
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingC, groundY, 36);
                                }
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[3], buildingB, groundY, 36);
                                }
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingA, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingB + 7, groundY - 174 + 80);
                                    return;
                                }
                                break;

                            case 6:
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[3], buildingB, groundY, 36);
                                }
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingA, groundY, 36);
                                }
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[0], buildingC, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingA + 20, groundY - 78 + 5);
                                    return;
                                }
                                break;

                            case 7:
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingA, groundY, 36);
                                }
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[0], buildingC, groundY, 36);
                                }
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[3], buildingB, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingC + 15, groundY + 101 - 185);
                                    return;
                                }
                                break;

                            case 8:
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[0], buildingC, groundY, 36);
                                }
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[3], buildingA, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingC + 101, groundY + 108 - 185);
                                    return;
                                }
                                break;

                            case 9:
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[0], buildingC, groundY, 36);
                                }
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[3], buildingA, groundY, 36);
                                }
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingB, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingA + 7, groundY - 174 + 80);
                                    return;
                                }
                                break;

                            case 10:
                                if (buildingA < Game.this.width) {
                                    graphics.drawImage(buildings[3], buildingA, groundY, 36);
                                }
                                if (buildingB < Game.this.width) {
                                    graphics.drawImage(buildings[2], buildingB, groundY, 36);
                                }
                                if (buildingC < Game.this.width) {
                                    graphics.drawImage(buildings[4], buildingC, groundY, 36);
                                }
                                if (jumpState != 3 && advancing != 1) {
                                    drawTarget(graphics, buildingB + 20, groundY - 78 + 5);
                                    return;
                                }
                                break;

                            // Sections 11 and 12 draw their buildings without the width check and
                            // have no target marker.
                            case 11:
                                graphics.drawImage(buildings[2], buildingB, groundY, 36);
                                graphics.drawImage(buildings[4], buildingC, groundY, 36);
                                return;

                            case 12:
                                graphics.drawImage(buildings[4], buildingC, groundY, 36);
                                graphics.drawImage(buildings[0], buildingA, groundY, 36);
                                break;

                            default:
                                break;
                        }
                    }

                    // One life icon per remaining life, 22 px apart from the bottom-left corner.
                    private void drawLives(Graphics graphics) {
                        loop = 0;
                        while (loop < lives) {
                            graphics.drawImage(lifeIcon, 5 + 22 * loop, Game.this.height - 5, 36);
                            loop++;
                        }
                    }

                    // Advances timer and skips every third frame, so the target blinks.
                    private void drawTarget(Graphics graphics, int x, int y) {
                        timer++;
                        if (timer % 3 != 0) {
                            graphics.drawImage(targetMark, x, y, 20);
                        }
                    }

                    // Moves the background half a pixel left per scroll frame and wraps once it
                    // has shifted a full screen width.
                    private void scrollBackground() {
                        if (scrollX <= -Game.this.width * 100) {
                            scrollX = 0;
                            return;
                        }
                        scrollX -= 50;
                    }

                    // Saves where the jumper stands as the restart point for lives lost in the new
                    // section, clears the scroll flag to allow jumps and empties the power meter.
                    private void saveStart() {
                        startX = jumperX;
                        startY = jumperY;
                        advancing = Game.this.counter = 0;
                    }

                    // Swings the needle while waiting. During a scroll it moves the buildings and
                    // jumper left by 2 px per frame until a section-specific building passes below
                    // x 20. It then places the next section's new building off the right edge and
                    // saves the start. Last, it checks whether the jumper has left the screen.
                    final void update() {
                        switch (jumpState) {
                            case 0:
                            case 6:
                                swingAngle();
                                break;
                            default:
                                break;
                        }

                        switch (advancing) {
                            case 1:
                                switch (section) {
                                    case 1:
                                        if (buildingB >= 20) {
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        // The two unused slots are moved off the right edge, ready
                                        // for section 2.
                                        buildingC = Game.this.width + 33 + 30;
                                        buildingA = Game.this.width;
                                        section = 2;
                                        saveStart();
                                        break;

                                    case 2:
                                        if (jumperX >= 20) {
                                            buildingA -= 2;
                                            buildingB -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingC = Game.this.width;
                                        section = 3;
                                        saveStart();
                                        break;

                                    case 3:
                                        if (buildingA >= 20) {
                                            buildingA -= 2;
                                            buildingB -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingB = Game.this.width + 10;
                                        section = 4;
                                        saveStart();
                                        break;

                                    case 4:
                                        if (buildingC >= 20) {
                                            buildingC -= 2;
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingA = Game.this.width;
                                        section = 5;
                                        saveStart();
                                        break;

                                    case 5:
                                        if (buildingB >= 20) {
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingC = Game.this.width;
                                        section = 6;
                                        saveStart();
                                        break;

                                    case 6:
                                        if (buildingA >= 20) {
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingB = Game.this.width + 100;
                                        section = 7;
                                        saveStart();
                                        break;

                                    case 7:
                                        if (buildingC >= 20) {
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingA = Game.this.width;
                                        section = 8;
                                        saveStart();
                                        break;

                                    case 8:
                                        // Section 8 keeps scrolling until its building is fully
                                        // off the left edge, past -74, since the next target lies
                                        // on a building that enters from the right.
                                        if (buildingC >= -74) {
                                            buildingA -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingB = Game.this.width;
                                        section = 9;
                                        saveStart();
                                        break;

                                    case 9:
                                        if (buildingA >= 20) {
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingC = Game.this.width + 15;
                                        section = 10;
                                        saveStart();
                                        break;

                                    case 10:
                                        if (buildingB >= 20) {
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingA = Game.this.width + 70;
                                        section = 11;
                                        saveStart();
                                        break;

                                    case 11:
                                        if (buildingC >= 20) {
                                            buildingB -= 2;
                                            buildingA -= 2;
                                            buildingC -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        buildingA = Game.this.width;
                                        section = 12;
                                        saveStart();
                                        break;

                                    case 12:
                                        if (buildingC >= -86) {
                                            buildingC -= 2;
                                            buildingA -= 2;
                                            jumperX -= 2;
                                            scrollBackground();
                                            break;
                                        }
                                        // Rotates the slots so the ground image and the roof that
                                        // follows end up where section 1 expects them, and the
                                        // course repeats.
                                        buildingB = buildingA;
                                        buildingA = buildingC;
                                        section = 1;
                                        saveStart();
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }

                        // Leaving the screen below or to the right costs one life and starts the
                        // spark sequence. The state check makes sure each fall is counted once.
                        if ((jumperY > Game.this.height + 10 || jumperX > Game.this.width + 10) && jumpState != -6) {
                            lives--;
                            jumpState = -6;
                            timer = 0;
                        }
                    }

                    private void drawClouds(Graphics graphics) {
                        for (int i = 0; i < clouds.length; i++) {
                            graphics.drawImage(clouds[i], cloudPositions[i][0], cloudPositions[i][1], 20);
                            moveCloud(i);
                        }
                    }

                    private void moveCloud(int index) {
                        switch (index) {
                            case 0:
                                if (cloudPositions[index][0] < -100) {
                                    resetCloud(index);
                                }
                                break;
                            default:
                                if (cloudPositions[index][0] < -80) {
                                    resetCloud(index);
                                }
                                break;
                        }
                        cloudPositions[index][0] -= cloudPositions[index][2];
                    }

                    // Acts only on fire or 5 while the course is not scrolling. The first press
                    // starts the power meter and the second launches with a power set by the
                    // meter: below 30 gives 25, 30 to 59 gives 30 and 60 or more gives 35.
                    final void keyPressed(int key) {
                        switch (key) {
                            case -5:
                            case KEY_NUM5:
                                switch (stage) {
                                    case 0:
                                        switch (advancing) {
                                            case 0:
                                                switch (jumpState) {
                                                    case 0:
                                                    case 6:
                                                        jumpState = 1;
                                                        return;
                                                    case 1:
                                                    case 2:
                                                        if (Game.this.counter >= 0 && Game.this.counter < 30) {
                                                            jumpPower = 25;
                                                        } else if (Game.this.counter >= 30 && Game.this.counter < 60) {
                                                            jumpPower = 30;
                                                        } else if (Game.this.counter >= 60) {
                                                            jumpPower = 35;
                                                        }
                                                        jumpState = 3;
                                                        timer = 0;
                                                        return;
                                                    default:
                                                        return;
                                                }
                                            default:
                                                return;
                                        }
                                    default:
                                        return;
                                }
                            default:
                                break;
                        }
                    }

                    final void keyReleased() {
                    }
                };
                break;

            default:
                break;
        }
    }

    /**
     * Drops references to the level and to the screens built around it, then hints the collector.
     * The next key on the result screen recreates the settings screen, and the country selector is
     * recreated when needed.
     */
    final void releaseLevel() {
        scene = null;
        settingsScreen = null;
        countrySelector = null;
        levelBackground = null;
        System.gc();
    }

    /**
     * Loads the score label and digits on first use. It also sets result to 1 on every call, which
     * marks a freshly built level as in play.
     */
    final void loadScoreImages() {
        if (scoreLabel == null) {
            scoreLabel = loadImage("/res/sc.png");
        }

        if (digits == null) {
            digits = new Image[10];
            for (int i = 0; i < digits.length; i++) {
                digits[i] = loadImage("/res/sn/" + i + ".png");
            }
        }

        result = 1;
    }

    /**
     * Draws the label and one to three digits. Example: 47 puts digits[4] at x + 65 and digits[7]
     * at x + 77, and 105 adds a third digit at x + 89. Scores above 999 show the label only.
     */
    public final void drawScore(Graphics graphics, int x, int y) {
        graphics.drawImage(scoreLabel, x, y, 20);
        if (score < 10) {
            graphics.drawImage(digits[score], x + 65, y, 20);
            return;
        }
        if (score <= 99) {
            graphics.drawImage(digits[score / 10], x + 65, y, 20);
            graphics.drawImage(digits[score % 10], x + 62 + 20 - 5, y, 20);
            return;
        }
        if (score <= 999) {
            graphics.drawImage(digits[score / 100], x + 70 - 5, y, 20);
            graphics.drawImage(digits[score % 100 / 10], x + 62 + 20 - 5, y, 20);
            graphics.drawImage(digits[score % 10], x + 74 + 20 - 5, y, 20);
        }
    }

    /**
     * Sets the round result and snapshots the current score for the submission screen.
     */
    final void setResult(int result) {
        this.result = result;
        finalScore = score;
    }

    /**
     * repaint() only queues a paint request, so paint() runs later on the UI thread. It does not
     * run inside this call.
     */
    private void refresh() {
        repaint();
    }

    /**
     * Each call draws one frame for the current screen. Some screens also advance state here, so
     * the game's pace follows the repaint rate set by run().
     */
    public final void paint(Graphics graphics) {
        switch (screen) {
            case -10:
                graphics.drawImage(splashImage, 0, 0, 20);
                return;

            case -3:
                // Each intro frame advances counter. At 10, after the intro has shown for a
                // moment, the level is built. At 21 it is held back to 20, the value keyPressed()
                // requires before play can start.
                counter++;
                switch (counter) {
                    case 10:
                        createLevel();
                        break;
                    case 21:
                        counter--;
                        break;
                    default:
                        break;
                }
                drawLevelIntro(graphics);
                drawLoadingBar(graphics);
                return;

            case -1:
                drawSplash(graphics);
                return;

            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, width, height);
                drawStory(graphics);
                drawOpening(graphics, width / 2, height / 2, width, height);
                return;

            case 1:
                menu.draw(graphics);
                return;

            case 2:
                return;

            case 3:
                // Draw comes before update, so each frame shows the state before this frame's
                // logic runs. While paused, neither runs and only the overlay is drawn.
                if (!paused) {
                    scene.draw(graphics);
                    scene.update();
                    return;
                }
                TextPanel.drawString(graphics, "PAUSE", width / 2, height / 2 - 15, highlightFont);
                return;

            case 6:
                drawBackground(graphics);
                drawSubmitPrompt(graphics);
                return;

            case 10:
                drawBackground(graphics);
                countrySelector.draw(graphics);
                return;

            case 11:
                drawBackground(graphics);
                // The colour set here affects primitives drawn afterwards. The title is drawn with
                // an image font.
                switch (result) {
                    case -1:
                        // Red text for a lost round.
                        graphics.setColor(0xff0000);
                        break;
                    default:
                        break;
                }

                switch (level) {
                    case 1:
                        TextPanel.drawString(graphics, "THE CRANE'S STANCE", width / 2, 75, highlightFont);
                        break;

                    case 2:
                        TextPanel.drawString(graphics, "THE MONKEY'S SHADOW", width / 2, 75, highlightFont);
                        break;

                    case 3:
                        TextPanel.drawString(graphics, "THE TIGER'S PAW", width / 2, 75, highlightFont);
                        break;

                    case 4:
                        TextPanel.drawString(graphics, "THE WOODPECKER'S DANCE", width / 2, 75, highlightFont);
                        break;

                    case 5:
                        TextPanel.drawString(graphics, "THE DRAGON'S BACK", width / 2, 75, highlightFont);
                        break;

                    case 6:
                        TextPanel.drawString(graphics, "THE ELEPHANT'S MIGHT", width / 2, 75, highlightFont);
                        break;

                    case 7:
                        TextPanel.drawString(graphics, "THE PHOENIX FLIGHT", width / 2, 75, highlightFont);
                        break;

                    default:
                        break;
                }

                // Shows the score as it stands at the end of the round.
                drawScore(graphics, 48, 100);
                break;

            default:
                break;
        }
    }

    /**
     * Reveal effect on the story screen. Four black bars frame a window around the centre that
     * widens as counter climbs by 4 per frame. After 25 frames counter reaches 100, nothing more
     * is drawn, and the fire key is accepted.
     */
    private void drawOpening(Graphics graphics, int centerX, int centerY, int areaWidth, int areaHeight) {
        if (counter < 100) {
            counter += 4;
            graphics.setColor(0);
            graphics.fillRect(0, 0, areaWidth, areaHeight / 2 - 17 * counter / 20);
            graphics.fillRect(0, centerY + 17 * counter / 20, areaWidth, areaHeight / 2 - 17 * counter / 20);
            graphics.fillRect(0, 0, areaWidth / 2 - 16 * counter / 20, areaHeight);
            graphics.fillRect(centerX + 16 * counter / 20, 0, areaWidth / 2 - 16 * counter / 20, areaHeight);
        }
    }

    /**
     * Sets the submission text on every frame, then draws the body text and the two key hints.
     */
    private void drawSubmitPrompt(Graphics graphics) {
        textPanel.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);

        textPanel.draw(graphics, 70, 14, textFont);
        TextPanel.drawString(graphics, "No(#)", width - 45, height - 15, textFont);
        TextPanel.drawString(graphics, "Yes(*)", 50, height - 15, textFont);
    }

    /**
     * score is 1 or 2 here and selects the story page. The up and down keys on screen 0 switch it,
     * and the character drawn under the text marks the page.
     */
    private void drawStory(Graphics graphics) {
        switch (score) {
            case 1:
                textPanel.setText("Master Lin, the eighteenth in the line of Lin masters has dedicated his life to imparting the ancient Shaolin skills that have been passed down his family for generations.  Eager pupils line the gates of his academy hoping to learn the ancient", 25);

                TextPanel.drawString(graphics, "}", width / 2, 190, textFont);
                break;

            case 2:
                textPanel.setText(" arts and further their prospects  in the Hong Kong movie industry  and maybe one day even feature as the villain in a Bond movie. Master Lin's mobile academy now  allows millions around the world to do the same. Who knows, one  day you could be a Kung Fu star too....", 25);

                TextPanel.drawString(graphics, "{", width / 2, 190, textFont);
                break;

            default:
                break;
        }

        textPanel.draw(graphics, 25, 13, textFont);
    }

    /**
     * Draws the level's title and its instruction text. Levels 3 to 7 have two pages chosen by
     * score, which the up and down keys on the intro screen set to 1 or 2.
     */
    final void drawLevelIntro(Graphics graphics) {
        drawBackground(graphics);
        switch (level) {
            case 1:
                TextPanel.drawString(graphics, "THE CRANE'S STANCE", width / 2, 72, textFont);
                textPanel.setText("Master Lin says 'The patience of a crane for a young apprentice is must'. Memorize the kungfu moves and hit the right keys to follow in the steps of the Master.", 25);
                break;

            case 2:
                TextPanel.drawString(graphics, "THE MONKEY'S SHADOW", width / 2, 72, textFont);
                textPanel.setText("Master Lin says 'Study the ways of a monkey to learn respect for ancestors'.Use keys LEFT/4 and RIGHT/6 to balance yourself on the bamboo staff.", 25);
                break;

            case 3:
                TextPanel.drawString(graphics, "THE TIGER'S PAW", width / 2, 72, textFont);
                switch (score) {
                    case 1:
                        textPanel.setText("Master Lin says 'A tiger's  paw has power of a 1000 bulls'. Use the right combination of  Power and Focus to break the  tiles.Press Joystick/5 to ", 25);

                        TextPanel.drawString(graphics, "}", width / 2, 190, textFont);
                        break;

                    case 2:
                        textPanel.setText(" select Power and press  Joystick/5 again to select Focus.", 25);

                        TextPanel.drawString(graphics, "{", width / 2, 190, textFont);
                        break;

                    default:
                        break;
                }

                break;

            case 4:
                TextPanel.drawString(graphics, "THE WOODPECKER'S DANCE", width / 2, 72, textFont);
                switch (score) {
                    case 1:
                        textPanel.setText("Master Lin says 'Dance like a woodpecker but sting like a bee'. Practice kungfu moves by pressing the right key which shows on the", 25);

                        TextPanel.drawString(graphics, "}", width / 2, 190, textFont);
                        break;

                    case 2:
                        textPanel.setText(" screen.The more you practice, the more quick and agile you  become..", 25);

                        TextPanel.drawString(graphics, "{", width / 2, 190, textFont);
                        break;

                    default:
                        break;
                }

                break;

            case 5:
                TextPanel.drawString(graphics, "THE DRAGON'S BACK", width / 2, 72, textFont);
                switch (score) {
                    case 1:
                        textPanel.setText("Master Lin says 'Judge not the task, doubt not your ability, try not to fail'.Your endurance will be measured by stamina and speed at which you climb the stairs to the top ", 26);

                        TextPanel.drawString(graphics, "}", width / 2, 190, textFont);
                        break;

                    case 2:
                        textPanel.setText(" of the temple. Press 6/Joystick Right to reduce pace, press 4 /Joystick Left to increase pace. Conserve energy as well as maintain a steady speed to reach the top.", 26);

                        TextPanel.drawString(graphics, "{", width / 2, 190, textFont);
                        break;

                    default:
                        break;
                }

                break;

            case 6:
                TextPanel.drawString(graphics, "THE ELEPHANT'S MIGHT", width / 2, 72, textFont);
                switch (score) {
                    case 1:
                        textPanel.setText("Master Lin says 'Might lies in the mind and elephants have long memories'.Build you strength by lifting weights(Young monks). Use the right combination of Power and", 26);

                        TextPanel.drawString(graphics, "}", width / 2, 190, textFont);
                        break;

                    case 2:
                        textPanel.setText("Use the right combination of Power and Timing to lift successfully. Press Joystick/5 to select Power and press Joystick/5 again to select Timing.", 26);

                        TextPanel.drawString(graphics, "{", width / 2, 190, textFont);
                        break;

                    default:
                        break;
                }

                break;

            case 7:
                TextPanel.drawString(graphics, "THE PHOENIX FLIGHT", width / 2, 72, textFont);
                switch (score) {
                    case 1:
                        textPanel.setText("Master Lin says 'Rise from the ashes to fly like the phoenix'. Learn flying skills by jumping over roof tops and trees.Press Joystick/5 to select Power and", 25);

                        TextPanel.drawString(graphics, "}", width / 2, 190, textFont);
                        break;

                    case 2:
                        textPanel.setText(" press Joystick/5 again to select Angle.", 25);

                        TextPanel.drawString(graphics, "{", width / 2, 190, textFont);
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

        textPanel.draw(graphics, 90, 13, textFont);
    }

    /**
     * The bar fills 8 px per intro frame and disappears once counter reaches 17, after the level
     * was built at frame 10.
     */
    private void drawLoadingBar(Graphics graphics) {
        if (counter < 17) {
            graphics.setColor(0xffffff);
            graphics.fillRect(20, height - 20, width - 40, 5);
            graphics.setColor(0xff0000);
            graphics.fillRect(20, height - 20, 8 * counter, 5);
        }
    }

    /**
     * Loading splash. counter mostly rises by 1 per frame, but the extra increment for values up
     * to 90 and the decrement for 16..60 combine to about 2 per frame from about 60 to 90.
     * Example: 59 becomes 61 and 89 becomes 91, while 20 becomes 21.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(splashImage, width / 2, height / 2, 3);
        counter++;
        if (counter < 105) {
            graphics.setColor(0, 0, 0);
            // Black track 100 px wide near the bottom. The red fill grows over it as counter - 5.
            graphics.fillRect((width - 100) / 2, height - 20, 100, 10);
        }
        if (counter <= 105 && counter >= 5) {
            if (counter > 10 && counter <= 90) {
                counter++;
            }
            if (counter > 15 && counter <= 60) {
                counter--;
            }
            graphics.setColor(0xff0000);
            graphics.fillRect((width - 100) / 2, height - 20, counter - 5, 10);
        }
        switch (counter) {
            case 105:
                return;
            case 106:
                // At 106, switches to the story screen with page 1, a reset counter for the reveal
                // effect, and the title image loaded in place of the splash for screen -10.
                screen = 0;
                counter = 0;
                splashImage = null;
                splashImage = loadImage("/res/it.png");
                score = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches keys by screen. Nokia codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and
     * -7 soft keys.
     */
    public final void keyPressed(int key) {
        // The intro screen starts play only when counter is exactly 20, after createLevel() has
        // run at frame 10. Starting play clears score and seconds so the round begins from zero.
        switch (screen) {
            case -10:
                switch (key) {
                    case -5:
                    case KEY_NUM5:
                        screen = 1;
                        splashImage = null;
                        playSound();
                        break;
                    default:
                        break;
                }
                return;
            case -3:
                switch (key) {
                    case -5:
                    case KEY_NUM5:
                        if (counter == 20) {
                            counter = 0;
                            screen = 3;
                            score = 0;
                            seconds = 0;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        switch (level) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                score = 2;
                                return;
                            default:
                                return;
                        }
                    case -1:
                    case KEY_NUM2:
                        switch (level) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                score = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 0:
                switch (key) {
                    case -5:
                    case KEY_NUM5:
                        // The story can be left only after the reveal has finished.
                        if (counter >= 100) {
                            counter = 0;
                            screen = -10;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        switch (score) {
                            case 1:
                                score = 2;
                                return;
                            default:
                                return;
                        }
                    case -1:
                    case KEY_NUM2:
                        switch (score) {
                            case 2:
                                score = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                menu.keyPressed(key);
                return;
            case 3:
                switch (key) {
                    case -7:
                        // The right soft key toggles the pause in place. The left soft key or *
                        // pauses and shows the pause menu instead.
                        paused = !paused;
                        return;
                    case -6:
                    case KEY_STAR:
                        paused = true;
                        if (menu == null) {
                            menu = new Menu(99);
                        } else {
                            menu.open(99);
                        }
                        screen = 1;
                        return;
                    default:
                        // All other keys go to the level, which ignores those it does not use.
                        scene.keyPressed(key);
                        return;
                }
            case 4:
                return;
            case 5:
                return;
            case 6:
                switch (key) {
                    case -7:
                    case KEY_POUND:
                        // Skips the country step and shows the settings screen without submitting,
                        // passing the stored final score.
                        settingsScreen.prepare(false, finalScore);
                        midlet.display.setCurrent(settingsScreen);
                        break;
                    case -6:
                    case KEY_STAR:
                        if (countrySelector == null) {
                            // The country list is built once and kept until releaseLevel() drops
                            // it.
                            countrySelector = new CountrySelector();
                        }
                        settingsScreen.prepare(true, finalScore);
                        screen = 10;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                return;
            case 10:
                countrySelector.keyPressed(key);
                return;
            case 11:
                // Any key on the result screen resets the menu to the main page, which also
                // rebuilds the music, and moves to the submit prompt.
                menu.open(0);
                if (settingsScreen == null) {
                    settingsScreen = new SettingsScreen(midlet);
                }
                screen = 6;
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int key) {
        switch (screen) {
            case 3:
                scene.keyReleased();
                break;
            default:
                break;
        }
    }

    /**
     * Frame loop. Each pass requests a repaint and then sleeps for the rest of 60 ms. Because
     * repaint() returns at once, frames are about 60 ms apart. It also counts a second whenever
     * 1000 ms have passed since secondStart and the game is not paused.
     */
    public final void run() {
        while (true) {
            frameStart = System.currentTimeMillis();
            // A new one-second window starts on the pass after the previous one closed, so each
            // counted second spans about 17 passes of at least 60 ms.
            if (!secondTimerRunning) {
                secondStart = System.currentTimeMillis();
                secondTimerRunning = true;
            }
            refresh();
            frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < 60L) {
                try {
                    Thread.sleep(60L - frameTime);
                } catch (InterruptedException interruptedException) {
                }
            }
            // The window closes here even while paused, but the tick is added only when not
            // paused, so paused time is not counted.
            if (System.currentTimeMillis() - secondStart >= 1000L) {
                if (!paused) {
                    seconds++;
                }
                secondTimerRunning = false;
            }
        }
    }

    /**
     * Axis-aligned box overlap with inclusive edges. Boxes that only share an edge count: a box at
     * x 0 width 20 and one at x 20 overlap.
     */
    static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw) {
            return true;
        }
        return false;
    }

    public final void drawBackground(Graphics graphics) {
        graphics.drawImage(background, 0, 0, 20);
    }

    /**
     * Makes the current player follow the sound setting: it resumes play when sound is on and
     * stops it when off.
     */
    final void applySoundSetting() {
        switch (soundMode) {
            case 1:
                playSound();
                break;
            case 2:
                stopSound();
                return;
            default:
                break;
        }
    }

    /**
     * Builds a MIDI player from bytes. Any exception, including one from null data, yields null,
     * which every caller checks through playSound() and the other wrappers.
     */
    private static Player createPlayer(byte[] data) {
        try {
            return Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Reads a resource one byte at a time to the end. The result is assigned only after a complete
     * read, so any failure returns null.
     */
    private byte[] loadBytes(String path) {
        byte[] bytes = null;
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int read;
            while ((read = input.read()) > -1) {
                output.write(read);
            }
            bytes = output.toByteArray();
            input.close();
            output.close();
        } catch (Exception exception) {
        }
        return bytes;
    }

    /**
     * Loads an image resource, ignoring any exception, and returns the value held in loadedImage.
     */
    final Image loadImage(String path) {
        try {
            loadedImage = Image.createImage(path);
        } catch (Exception exception) {
        }
        return loadedImage;
    }

    /**
     * Hands the display to the settings screen, which is created on the result screen before this
     * can be reached.
     */
    public final void showSettings() {
        midlet.display.setCurrent(settingsScreen);
    }

    /** Main menu, pause menu and the text pages reached from them. */
    final class Menu {
        /**
         * Highlighted row on list pages, 0-based.
         */
        int selected;
        /**
         * Page shown. Lists are -20 (instructions by level), 0 (main), 10, 20 (level choice) and
         * 99 (pause). 2 is the top-score table, 4 the global-scorecard prompt, -200 a level's
         * instructions, and 1, 5, 6, 30 and 66 text pages.
         */
        int page;
        /**
         * Row count used for wrap-around. It is set from items on every open.
         */
        int count;
        String[] items;

        /**
         * Opens the first page at once, so items and count are set before any draw.
         */
        Menu(int firstPage) {
            open(firstPage);
        }

        /**
         * Switches to a page and sets its rows or text. Pages that set only text keep the previous
         * items array, so count and selection still refer to it.
         */
        final void open(int newPage) {
            page = newPage;
            switch (page) {
                case -20:
                    items = new String[]{"Main Menu", "THE CRANE'S STANCE", "THE MONKEY'S SHADOW", "THE TIGER'S PAW",
                            "THE WOODPECKER'S DANCE", "THE DRAGON'S BACK", "THE ELEPHANT'S MIGHT",
                            "THE PHOENIX FLIGHT"};
                    break;
                case 0:
                    items = new String[]{"Start Game", "Instructions", "", "Top Score", "Global Scorecard",
                            "About Kestrelsoft", "Exit"};
                    // The main menu always rebuilds the music player. It is not started here;
                    // callers follow with applySoundSetting() or the title-screen key.
                    closeSound();
                    createMusicPlayer();
                    // The third row shows the action the toggle would take, so "Sound off" appears
                    // while sound is on.
                    switch (soundMode) {
                        case 1:
                            items[2] = "Sound off";
                            count = items.length;
                            selected = 0;
                            return;
                        case 2:
                            items[2] = "Sound on";
                            count = items.length;
                            selected = 0;
                            return;
                        default:
                            count = items.length;
                            selected = 0;
                            return;
                    }
                case 1:
                    textPanel.setText("Use Key 2 / 4 / 6 / 8  to navigate.Press 5 to kiss. Press 0 to reload. So pop a breath mint & let's get kissing! ",
                            20);
                    break;
                case 4:
                    textPanel.setText("Retrieval of Global Scorecard depends on carrier network and handset compatibility", 20);
                    break;
                case 5:
                    textPanel.setText("Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.kestrelsoft.example. What r u waiting for? Get Hooked!",
                            20);
                    break;
                case 6:
                    textPanel.setText("Congratulation!All Mission Completed!Thanks For Playing", 20);
                    break;
                case 10:
                    items = new String[]{"Main Menu", "Story Mode", "Action Mode"};
                    break;
                case 20:
                    items = new String[]{"THE CRANE'S STANCE", "THE MONKEY'S SHADOW", "THE TIGER'S PAW",
                            "THE WOODPECKER'S DANCE", "THE DRAGON'S BACK", "THE ELEPHANT'S MIGHT",
                            "THE PHOENIX FLIGHT"};
                    break;
                // The story page is tracked through score on the canvas, so opening it resets to
                // its first page.
                case 30:
                    score = 1;
                    break;
                case 66:
                    textPanel.setText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)",
                            20);
                    break;
                case 99:
                    items = new String[]{"Continue", "New Game", "Main Menu", "Exit"};
                    break;
                default:
                    break;
            }
            count = items.length;
            selected = 0;
        }

        /**
         * Clears the screen, draws the shared background, then the content of the page.
         */
        final void draw(Graphics graphics) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, width, height);
            drawBackground(graphics);
            switch (page) {
                case -200:
                    drawLevelIntro(graphics);
                    break;
                case -20:
                    drawItems(graphics, items, 70, 17);
                    return;
                case 0:
                case 10:
                case 99:
                    drawItems(graphics, items, 75, 18);
                    return;
                case 1:
                case 5:
                case 6:
                case 30:
                    drawText(graphics);
                    return;
                case 2:
                    TextPanel.drawString(graphics, "Top Score", width / 2, 70, textFont);
                    TextPanel.drawString(graphics, "Top 5", 25, 90, textFont);
                    TextPanel.drawString(graphics, "Name", 85, 90, textFont);
                    TextPanel.drawString(graphics, "Score", 132, 90, textFont);
                    graphics.setColor(0xffffff);
                    // Five divider lines and rows: rank, name and score from the MIDlet's
                    // top-score arrays.
                    for (int i = 0; i < 5; i++) {
                        graphics.fillRect(10, 95 + 17 * i + 10, 156, 1);
                    }
                    for (int i = 0; i < 5; i++) {
                        TextPanel.drawString(graphics, (i + 1) + "", 30, 39 + 17 * i + 60 + 10, textFont);
                    }
                    for (int i = 0; i < 5; i++) {
                        TextPanel.drawString(graphics, midlet.names[i], 85, 39 + 17 * i + 60 + 10, textFont);
                    }
                    for (int i = 0; i < 5; i++) {
                        TextPanel.drawString(graphics, midlet.scores[i] + "", 132, 39 + 17 * i + 60 + 10, textFont);
                    }
                    break;
                case 4:
                    textPanel.draw(graphics, 70, 20, textFont);
                    TextPanel.drawString(graphics, "Back(#)", width - 30, height - 15, textFont);
                    TextPanel.drawString(graphics, "Continue(*)", 50, height - 15, textFont);
                    return;
                case 20:
                    drawItems(graphics, items, 80, 17);
                    return;
                default:
                    break;
            }
        }

        /**
         * Draws each label centred, spacing px apart from top, in the highlight font for the
         * selected row. Some pages put a dark bar behind each row.
         */
        private void drawItems(Graphics graphics, String[] labels, int top, int spacing) {
            for (int i = 0; i < labels.length; i++) {
                switch (page) {
                    case -20:
                        graphics.setColor(0x303030);
                        graphics.fillRect(20, 66 + 17 * i, width - 40, 15);
                        break;
                    case 20:
                        graphics.setColor(0x303030);
                        graphics.fillRect(20, 76 + 17 * i, width - 40, 15);
                        break;
                    case 99:
                        graphics.setColor(0x303030);
                        graphics.fillRect(20, 73 + 17 * i, width - 40, 15);
                        break;
                    default:
                        break;
                }
                if (i == selected) {
                    TextPanel.drawString(graphics, labels[i], width / 2, top + i * spacing, highlightFont);
                } else {
                    TextPanel.drawString(graphics, labels[i], width / 2, top + i * spacing, textFont);
                }
            }
        }

        /**
         * Text pages draw the panel with slightly different layout values per page.
         */
        private void drawText(Graphics graphics) {
            switch (page) {
                case 5:
                    textPanel.draw(graphics, 70, 12, textFont);
                    return;
                case 6:
                    textPanel.draw(graphics, 75, 12, textFont);
                    return;
                default:
                    textPanel.draw(graphics, 75, 15, textFont);
                    return;
            }
        }

        /**
         * Pages with their own key rules are handled here, and everything else goes to
         * handleKey(). On the instruction page of a level, fire returns to the level list and up
         * or down switch the instruction page for levels 3 to 7.
         */
        final void keyPressed(int key) {
            switch (page) {
                case -200:
                    switch (key) {
                        case -5:
                        case KEY_NUM5:
                            open(-20);
                            return;
                        case -2:
                        case KEY_NUM8:
                            switch (level) {
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    score = 2;
                                    return;
                                default:
                                    return;
                            }
                        case -1:
                        case KEY_NUM2:
                            switch (level) {
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    score = 1;
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                case 1:
                case 2:
                case 5:
                    switch (key) {
                        case -5:
                        case KEY_NUM5:
                            // Back to the main menu without open(), so items still hold the main
                            // list, which these pages left in place.
                            page = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    switch (key) {
                        case -7:
                        case KEY_POUND:
                            page = 0;
                            return;
                        case -6:
                        case KEY_STAR:
                            // Loads the scorecard and shows it in place of the canvas.
                            scorecardScreen.load();
                            midlet.display.setCurrent(scorecardScreen);
                            break;
                        default:
                            break;
                    }
                    return;
                case 6:
                    // After the completion text, any key moves to the submit prompt and sets the
                    // level back to 1.
                    open(66);
                    screen = 6;
                    level = 1;
                    return;
                default:
                    handleKey(key);
                    break;
            }
        }

        /**
         * Fire acts on the selected row of the page. Down and up move the selection with
         * wrap-around, or switch the text page on the story page.
         */
        private void handleKey(int key) {
            switch (key) {
                case -5:
                case KEY_NUM5:
                    switch (page) {
                        case -30:
                            break;
                        case -20:
                            switch (selected) {
                                case 0:
                                    open(0);
                                    applySoundSetting();
                                    break;
                                default:
                                    counter = 0;
                                    // Row 0 of this list is "Main Menu", so the selected row
                                    // number is the level itself. The instructions then open at
                                    // page 1.
                                    level = selected;
                                    score = 1;
                                    page = -200;
                                    break;
                            }
                            break;
                        case 0:
                            switch (selected) {
                                case 0:
                                    open(20);
                                    break;
                                case 1:
                                    open(-20);
                                    break;
                                case 2:
                                    switch (soundMode) {
                                        case 1:
                                            items[2] = "Sound on";
                                            soundMode = 2;
                                            stopSound();
                                            break;
                                        case 2:
                                            items[2] = "Sound off";
                                            soundMode = 1;
                                            playSound();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    open(2);
                                    break;
                                case 4:
                                    open(4);
                                    break;
                                case 5:
                                    open(5);
                                    break;
                                case 6:
                                    midlet.exit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            switch (selected) {
                                case 0:
                                    open(0);
                                    break;
                                case 1:
                                    open(30);
                                    break;
                                case 2:
                                    open(20);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20:
                            counter = 0;
                            // This list has no "Main Menu" row, so the level is the row + 1. Music
                            // is stopped and released before the intro screen builds the level at
                            // frame 10.
                            level = selected + 1;
                            screen = -3;
                            paused = false;
                            score = 1;
                            stopSound();
                            closeSound();
                            break;
                        case 30:
                            screen = 3;
                            score = 0;
                            break;
                        case 99:
                            switch (selected) {
                                case 0:
                                    screen = 3;
                                    paused = false;
                                    break;
                                case 1:
                                    // New Game replays the current level through the intro screen,
                                    // which builds a fresh scene.
                                    screen = -3;
                                    counter = 0;
                                    score = 1;
                                    paused = false;
                                    break;
                                case 2:
                                    // Main Menu resets to level 1, drops the level's resources and
                                    // restores the menu music according to the sound setting.
                                    level = 1;
                                    releaseLevel();
                                    menu.open(0);
                                    closeSound();
                                    createMusicPlayer();
                                    applySoundSetting();
                                    screen = 1;
                                    break;
                                case 3:
                                    midlet.exit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case -2:
                case KEY_NUM8:
                    switch (page) {
                        case -100:
                            switch (score) {
                                case 1:
                                    score = 2;
                                    break;
                                case 2:
                                    score = 3;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 30:
                            score = 2;
                            return;
                        default:
                            // Wraps from the last row to the first. For example, with 7 rows, 6
                            // goes to 0.
                            selected = (selected + 1) % count;
                            return;
                    }
                case -1:
                case KEY_NUM2:
                    switch (page) {
                        case -100:
                            switch (score) {
                                case 2:
                                    score = 1;
                                    break;
                                case 3:
                                    score = 2;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 30:
                            score = 1;
                            return;
                        default:
                            // Wraps from the first row to the last by adding count.
                            if (--selected < 0) {
                                selected += count;
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Lets the player pick a country, grouped by initial letter, before submitting a score. */
    final class CountrySelector {
        /**
         * Selected letter 0..25, an index into letters and into countries.
         */
        int letterIndex;
        /**
         * Selected entry within the current letter's list. It is reset to 0 whenever the letter
         * changes.
         */
        int countryIndex;
        /**
         * One list per letter, in the same order as letters. Each list ends with "other", so no
         * list is empty.
         */
        String[][] countries;
        String[] letters;

        CountrySelector() {
            letterIndex = 0;
            countryIndex = 0;
            letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
                    "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
            countries = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia", "Austria",
                    "Azerbaijan", "other"},
                    {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana",
                    "Brazil", "Brunei", "Bulgaria", "other"},
                    {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba",
                    "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"},
                    {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
                    {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"},
                    {"Hong Kong", "Hungary", "other"},
                    {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
                    {"Jamaica", "Japan", "Jordan", "other"},
                    {"Kazakhstan", "Kenya", "Kuwait", "other"},
                    {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
                    {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco",
                    "other"},
                    {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway",
                    "other"}, {"Oman", "other"},
                    {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal",
                    "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"},
                    {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia",
                    "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria",
                    "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
                    {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom",
                    "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"},
                    {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
        }

        /**
         * Shows a 15-letter window. Up to "o" the window is a to o. From "p" on it slides so the
         * selected letter stays in the last slot: at index 20 ("u") it shows letters 6 to 20.
         * Below it the countries of that letter are listed, 10 px apart.
         */
        final void draw(Graphics graphics) {
            TextPanel.drawString(graphics, "select your country", width / 2, 65, textFont);
            for (int i = 0; i < 15; i++) {
                if (letterIndex < 15) {
                    if (i == letterIndex) {
                        TextPanel.drawString(graphics, letters[i], 18 + i * 10, 75, highlightFont);
                    } else {
                        TextPanel.drawString(graphics, letters[i], 18 + i * 10, 75, textFont);
                    }
                } else if (i == 14) {
                    TextPanel.drawString(graphics, letters[i + (letterIndex - 14)], 18 + i * 10, 75, highlightFont);
                } else {
                    TextPanel.drawString(graphics, letters[i + (letterIndex - 14)], 18 + i * 10, 75, textFont);
                }
            }
            for (int i = 0; i < countries[letterIndex].length; i++) {
                if (i == countryIndex) {
                    TextPanel.drawString(graphics, countries[letterIndex][i], width / 2, 22 + i * 10 + 50 + 10, highlightFont);
                } else {
                    TextPanel.drawString(graphics, countries[letterIndex][i], width / 2, 22 + i * 10 + 50 + 10, textFont);
                }
            }
        }

        final void keyPressed(int key) {
            switch (key) {
                case -5:
                case KEY_NUM5:
                    // Stores the chosen name on the MIDlet and shows the settings screen.
                    midlet.country = countries[letterIndex][countryIndex];
                    showSettings();
                    break;
                case -4:
                case KEY_NUM6:
                    // Left and right wrap across the 26 letters.
                    letterIndex = letterIndex >= 25 ? 0 : letterIndex + 1;
                    countryIndex = 0;
                    return;
                case -3:
                case KEY_NUM4:
                    letterIndex = letterIndex <= 0 ? letterIndex + 25 : letterIndex - 1;
                    countryIndex = 0;
                    return;
                case -2:
                case KEY_NUM8:
                    // Up and down wrap within the current letter's list.
                    countryIndex = countryIndex >= countries[letterIndex].length - 1 ? 0 : countryIndex + 1;
                    return;
                case -1:
                case KEY_NUM2:
                    countryIndex = countryIndex <= 0 ? countryIndex + (countries[letterIndex].length - 1) : countryIndex - 1;
                    return;
                default:
                    break;
            }
        }
    }
}
