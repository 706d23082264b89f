package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the real program in MicroEmulator's headless mode, in this JVM, and presses its keys.
 */
final class Phone {

    /**
     * These are negative key codes. The digits use Canvas's positive KEY_NUM codes.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int BACK = -4;
    static final int FIRE = -5;

    /**
     * The emulator prints what a paint or a key event throws to System.err and goes on: the
     * waits fail on it.
     */
    private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    private Phone() {
    }

    static MatchCanvas start() {
        // This is set before the emulator starts, so whatever it prints is caught. The buffer is
        // never cleared, so one error fails every later wait.
        System.setErr( new PrintStream( errors, true ) );
        // With the system class loader the program's classes are the test's own, so the cast to
        // MatchCanvas and field access work.
        Headless.main( new String[] { "--usesystemclassloader", "com.lemonquest.street.Midlet" } );
        waitFor( "the canvas", 10000, () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent() instanceof MatchCanvas );
        return (MatchCanvas)Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent();
    }

    /**
     * Starts the program and picks a language, leaving it at the main menu.
     */
    static MatchCanvas startAtMainMenu( int language ) {
        MatchCanvas canvas = start();
        // Screen 243 is the language menu. Each DOWN moves one language further.
        waitForMenu( canvas, 243 );
        for( int i = 0; i < language; i++ ) press( canvas, DOWN );
        press( canvas, FIRE );
        waitForMenu( canvas, 9 );
        return canvas;
    }

    static void waitForMenu( MatchCanvas canvas, int screen ) {
        waitFor( "menu screen " + screen, 15000, () -> canvas.screenState == 2 && canvas.menu.screenState == screen );
        // The pause lets frames after the switch run, so errors they print are caught by the check
        // below.
        pause( 600 );
        assertEquals( "", errors.toString() );
    }

    /**
     * Chooses a main-menu item (0 play, 1 options, 2 high scores, 3 about) and waits for its
     * screen.
     */
    static void choose( MatchCanvas canvas, int item, int screen ) {
        // Waits until animState reads 239 before any key is sent.
        waitFor( "the menu to grow in", 3000, () -> ( (Integer)get( canvas.menu, "animState" ) ).intValue() == 239 );
        for( int i = 0; i < item; i++ ) press( canvas, DOWN );
        press( canvas, FIRE );
        waitForMenu( canvas, screen );
    }

    /**
     * From the main menu: team selection, then FIRE, the loading bar, and FIRE again once the VS
     * banner takes it, leaving the home side to kick off.
     */
    static void startMatch( MatchCanvas canvas ) {
        choose( canvas, 0, 242 );
        press( canvas, FIRE );
        waitFor( "the match", 20000, () -> canvas.screenState == 1 );
        // Waits past the 3 seconds in which the VS banner ignores FIRE.
        pause( 3100 );
        // FIRE stays down until the banner goes, then is released.
        canvas.keyPressed( FIRE );
        waitFor( "the VS banner to go", 2000, () -> !( (Boolean)get( canvas, "showingVersus" ) ).booleanValue() );
        canvas.keyReleased( FIRE );
    }

    /**
     * Sets the match clock, as if the match had run that far.
     */
    static void setClock( MatchCanvas canvas, int minutes, int seconds ) {
        set( canvas, "minutes", new Integer( minutes ) );
        set( canvas, "seconds", new Integer( seconds ) );
    }

    static Object get( Object owner, String name ) {
        try {
            return field( owner, name ).get( owner );
        } catch( IllegalAccessException ex ) {
            // Wrapped so that callers, lambdas among them, need no throws clause.
            throw new RuntimeException( ex );
        }
    }

    static void set( Object owner, String name, Object value ) {
        try {
            field( owner, name ).set( owner, value );
        } catch( IllegalAccessException ex ) {
            throw new RuntimeException( ex );
        }
    }

    private static Field field( Object owner, String name ) {
        try {
            // Only fields declared by the object's own class are found, not inherited ones.
            // setAccessible reaches private fields.
            Field f = owner.getClass().getDeclaredField( name );
            f.setAccessible( true );
            return f;
        } catch( NoSuchFieldException ex ) {
            throw new RuntimeException( ex );
        }
    }

    static void press( MatchCanvas canvas, int key ) {
        canvas.keyPressed( key );
        canvas.keyReleased( key );
        // The pause lets the program handle the key before the next one.
        pause( 150 );
    }

    /**
     * Holds a key for a while, so the match sees it on several frames.
     */
    static void hold( MatchCanvas canvas, int key, int millis ) {
        canvas.keyPressed( key );
        pause( millis );
        canvas.keyReleased( key );
    }

    /**
     * Polls every 20 ms and checks once more at the deadline. It fails on a false condition or on
     * any printed error.
     */
    static void waitFor( String what, long millis, BooleanSupplier condition ) {
        long end = System.currentTimeMillis() + millis;
        while( !condition.getAsBoolean() && System.currentTimeMillis() < end ) pause( 20 );
        assertTrue( "waited for " + what, condition.getAsBoolean() );
        assertEquals( "", errors.toString() );
    }

    static void pause( long millis ) {
        try {
            Thread.sleep( millis );
        } catch( InterruptedException ex ) {
            throw new RuntimeException( ex );
        }
    }


}
