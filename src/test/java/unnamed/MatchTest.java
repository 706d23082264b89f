/*
 * Drives the match screen of the running program through the Phone helpers, checking team
 * selection, player control, fouls, the pause menu and both halves. All tests share one canvas
 * that is started once at the main menu, and they run in name order. Each test starts from
 * main-menu screen 9 and ends back there, so the next test can begin from the same place. The
 * paused menu's first option quits and the other resumes, and LEFT or KEY_NUM6 flips which one is
 * selected.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MatchTest {

    private static MatchCanvas canvas;

    @BeforeClass
    public static void startAtTheMainMenu() {
        // Language 1 means one DOWN press on the language menu before FIRE.
        canvas = startAtMainMenu( 1 );
    }

    private static boolean showingVersus() {
        // The field is private to the canvas, so it is read by reflection.
        return ( (Boolean)get( canvas, "showingVersus" ) ).booleanValue();
    }

    /**
     * Arranges the match while it is paused, then resumes it.
     */
    private static void arrange( Runnable arrangement ) {
        press( canvas, BACK );
        arrangement.run();
        // LEFT flips the selection. Moving off the first option leaves resume selected, so FIRE
        // goes back to play instead of quitting.
        if( canvas.menu.firstOptionSelected ) press( canvas, LEFT );
        press( canvas, FIRE );
        assertEquals( 1, canvas.screenState );
    }

    private static void quitTheMatch() {
        press( canvas, BACK );
        if( !canvas.menu.firstOptionSelected ) press( canvas, LEFT );
        press( canvas, FIRE );
        // This wait also fails if the emulator has printed anything to System.err during the
        // match.
        waitForMenu( canvas, 9 );
    }

    @Test
    public void a_teamSelectionSkipsTheHomeTeamAndLeadsToTheMatch() {
        choose( canvas, 0, 242 );
        int[] keys = { Canvas.KEY_NUM6, Canvas.KEY_NUM6, LEFT, DOWN, UP };
        // These are the expected selectedCountry values after each key in turn. The two KEY_NUM6
        // presses go from 1 to 3, which is the skip of country 2 named in the test.
        int[] expected = { 1, 3, 1, 9, 1 };
        for( int i = 0; i < keys.length; i++ ) {
            press( canvas, keys[i] );
            assertEquals( expected[i], canvas.menu.selectedCountry );
        }
        press( canvas, BACK );
        waitForMenu( canvas, 9 );

        choose( canvas, 0, 242 );
        press( canvas, FIRE );
        // Loading the match can take many seconds, hence the 20 s limit.
        waitFor( "the match", 20000, () -> canvas.screenState == 1 );
        assertEquals( 0, canvas.homeGoals + canvas.awayGoals );
        assertEquals( "00:00", get( canvas, "clockText" ) );
        assertTrue( showingVersus() );
        press( canvas, FIRE );
        assertTrue( showingVersus() );
        // A single FIRE does not dismiss the VS banner. After about three seconds, FIRE held for
        // 200 ms does.
        pause( 3000 );
        hold( canvas, FIRE, 200 );
        assertFalse( showingVersus() );
        quitTheMatch();
    }

    @Test
    public void b_theUserMovesPassesShootsAndScores() {
        startMatch( canvas );
        MatchEngine match = canvas.match;
        Player user = match.players[match.currentPlayer];
        int x = user.x;

        hold( canvas, Canvas.KEY_NUM4, 300 );
        assertTrue( user.x < x );
        assertFalse( canvas.timerStopped );
        hold( canvas, FIRE, 100 );
        assertEquals( -1, match.owner );
        assertTrue( match.ballVX != 0 || match.ballVY != 0 );

        arrange( () -> {
            Player carrier = match.players[match.currentPlayer];
            match.owner = match.currentPlayer;
            carrier.facing = 0;
            // Positions are stored shifted left by 8 bits, so 330 << 8 = 84480 puts the carrier at
            // 330.
            carrier.x = 330 << 8;
            carrier.y = 150 << 8;
            match.players[7].x = 318 << 8;
        } );
        // keyPressed and keyReleased are called directly so that LEFT and FIRE are held down
        // together for 150 ms, which a press call cannot do.
        canvas.keyPressed( LEFT );
        canvas.keyPressed( FIRE );
        pause( 150 );
        canvas.keyReleased( FIRE );
        canvas.keyReleased( LEFT );
        waitFor( "a goal", 3000, () -> canvas.homeGoals == 1 );
        assertEquals( 0, canvas.eventType );
        quitTheMatch();
    }

    /**
     * An away player who comes at the user's carrier from behind fouls him: a free kick, and in
     * the top area a penalty; the user takes each with fire.
     */
    @Test
    public void c_foulsFromBehindShowTheirBanners() {
        int[] spots = { 300, 80 };
        int[] banners = { 1, 2 };

        startMatch( canvas );
        for( int s = 0; s < spots.length; s++ ) {
            MatchEngine match = canvas.match;
            // Waiting for engine state 0 makes the second arrangement start only after the first
            // set piece has been played.
            waitFor( "open play", 5000, () -> ( (Integer)get( match, "state" ) ).intValue() == 0 );
            int y = spots[s];
            arrange( () -> {
                // Players 8 to 12 are moved to y 700, out of the way, so only player 13 can reach
                // the carrier.
                for( int i = 8; i < 13; i++ ) match.players[i].y = 700 << 8;
                Player carrier = match.players[match.currentPlayer];
                match.owner = match.currentPlayer;
                carrier.facing = 0;
                carrier.x = 270 << 8;
                carrier.y = y << 8;
                match.players[13].x = 270 << 8;
                // Player 13 starts 45 below the carrier on the same x. For the first spot that is
                // y 345 against the carrier's 300.
                match.players[13].y = ( y + 45 ) << 8;
            } );
            int banner = banners[s];
            waitFor( "the banner", 3000, () -> canvas.eventType == banner );
            hold( canvas, FIRE, 100 );
            // Owner -1 means nobody holds the ball, so FIRE has taken the kick.
            assertEquals( -1, match.owner );
        }

        quitTheMatch();
    }

    @Test
    public void d_pauseResumesTheMatchOrQuits() {
        startMatch( canvas );
        MatchEngine match = canvas.match;

        press( canvas, BACK );
        assertEquals( 2, canvas.screenState );
        // While paused, the canvas shows the menu (screen state 2) on menu screen 8.
        assertEquals( 8, canvas.menu.screenState );
        boolean first = canvas.menu.firstOptionSelected;
        press( canvas, Canvas.KEY_NUM6 );
        assertEquals( !first, canvas.menu.firstOptionSelected );
        press( canvas, LEFT );
        assertEquals( first, canvas.menu.firstOptionSelected );
        if( first ) press( canvas, LEFT );

        press( canvas, FIRE );
        assertEquals( 1, canvas.screenState );
        // Resuming keeps the same engine object instead of starting a new match.
        assertSame( match, canvas.match );
        quitTheMatch();
    }

    @Test
    public void e_halfTimeLeadsToTheSecondHalfAndADrawToTheMainMenu() {
        startMatch( canvas );
        // With the clock set two seconds before 45:00, the half-time popup (screen state 20)
        // should appear within the wait.
        setClock( canvas, 44, 58 );
        waitFor( "the half-time popup", 5000, () -> canvas.screenState == 20 );
        assertTrue( canvas.halfTimeEnded );

        press( canvas, FIRE );
        assertEquals( 1, canvas.screenState );
        // The text is in mm:ss form, so comparing the strings orders the times correctly. No key
        // is pressed here, so the clock must run while the kick-off has still not been taken.
        waitFor( "the second half's clock", 1500, () -> ( (String)get( canvas, "clockText" ) ).compareTo( "45:02" ) > 0 );
        assertEquals( "the kick-off is still to be taken", 1, get( canvas.match, "state" ) );

        // Both sides are set to 1 goal, a draw, before full time. The assert below then checks
        // that the score comes out as 0.
        canvas.homeGoals = 1;
        canvas.awayGoals = 1;
        setClock( canvas, 89, 58 );
        waitFor( "the full-time popup", 5000, () -> canvas.screenState == 20 );
        assertEquals( 0, canvas.score );
        press( canvas, FIRE );
        waitForMenu( canvas, 9 );
    }

}
