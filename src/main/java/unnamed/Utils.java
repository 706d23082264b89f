/*
 * Static image loading from the jar root, a sleep helper, and a small pseudo-random generator
 * whose seed is taken from the clock when the object is built.
 */
package unnamed;

import com.lemonquest.street.Midlet;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Utils implements GameTables {

    private int seed;

    public Utils( Midlet m ) {
        seed = (int)System.currentTimeMillis();
    }

    /**
     * On IOException it logs the name and returns null, so callers get null for a missing image.
     */
    public static Image loadImage( String name ) {
        try {
            return Image.createImage( new StringBuffer().append( "/" ).append( name ).toString() );
        } catch( IOException ex ) {
            System.out.println( new StringBuffer().append( "ERROR: loadfile: " ).append( name ).toString() );
            return null;
        }
    }

    /**
     * Each call with a non-zero i steps the seed to (seed*12345 + 1103515245) masked to 15 bits,
     * keeping it in 0..32767, so the result lies in 0..|i|-1. An i of 0 returns 0 without moving
     * the seed. For example seed 1 becomes 32422, and nextRandom(3) gives 1.
     */
    public final int nextRandom( int i ) {
        if( i != 0 ) {
            seed *= 12345;
            seed += 1103515245;
            seed &= 32767;
        } else {
            return 0;
        }

        return seed % i;
    }

    /**
     * Sleeps for millis ms; if interrupted it prints an error and returns early.
     */
    public static void sleep( int millis ) {
        try {
            Thread.sleep( millis );
        } catch( InterruptedException ex ) {
            System.out.println( "ERROR: sleep(int)" );
            return;
        }
    }

}
