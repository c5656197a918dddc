import javax.microedition.lcdui.Graphics;

/**
 * One level of the game. Game.createLevel() builds each of the seven as an anonymous subclass;
 * while the level is played, paint() draws and then updates it every frame and keyPressed() and
 * keyReleased() hand it the keys.
 */
abstract class Scene {
    /** The pose, lean or digit that the level shows now. */
    int current;

    /** The scenes reach the game through their enclosing instance, so the argument is not kept. */
    Scene(Game game) {
    }

    abstract void draw(Graphics graphics);

    /**
     * This runs after draw() in the same frame, so a frame shows the state from before its update.
     */
    abstract void update();

    abstract void keyPressed(int key);

    /** Level 1 has no use for key releases, so by default they do nothing. */
    void keyReleased() {
    }
}
