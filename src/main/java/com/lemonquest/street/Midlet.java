package com.lemonquest.street;

import javax.microedition.midlet.MIDlet;

import unnamed.MatchCanvas;

/**
 * Starts the game: the canvas makes itself current and runs its own frame thread.
 */
public final class Midlet extends MIDlet {

    private MatchCanvas canvas;

    protected void startApp() {
        // startApp also runs again on resume after a pause, so the canvas is built only once.
        if( canvas == null ) {
            canvas = new MatchCanvas( this );
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp( boolean unconditional ) {
        notifyDestroyed();
    }

}
