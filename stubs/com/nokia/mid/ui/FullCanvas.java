/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no package registry serves. It is a
 * plain MIDP 2.0 Canvas in full-screen mode, so that the soft keys reach keyPressed() as -6 and
 * -7; it holds only what Game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that takes the whole screen, soft keys included. */
public abstract class FullCanvas extends Canvas {

    /**
     * This stub accepts addCommand; Nokia's FullCanvas throws IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
