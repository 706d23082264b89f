/*
 * Builds seven-a-side engines on a 540 by 720 pitch and steps them a frame at a time with chosen
 * keys, setting players and the ball between frames to stage each case. The helpers take whole
 * pixels and shift them into the engine's 8 fraction bits. Goals and event codes land on the
 * shared canvas, so tests read homeGoals, awayGoals and eventType after the frame that should set
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The match's rules, on engines built as MatchCanvas.createMatch builds them and run frame by
 * frame.
 */
public class MatchEngineTest {

    private static MatchCanvas canvas;

    @BeforeClass
    public static void startThePhone() {
        canvas = Phone.start();
    }

    private static MatchEngine engine( Image home, Image away ) {
        // Posts at 232 and 318 put both keepers at x 275, and the 132 by 176 view may scroll 45
        // and 48 px past the pitch. Only paint reads the outfield sheets, so tests that never
        // paint pass null.
        return new MatchEngine( canvas, false, true, 7, 450 + 90, 720, 45, 48, 232, 318, 132, 176,
                Utils.loadImage( "pilka.png" ), home, away, null, Utils.loadImage( "b1f.png" ), Utils.loadImage( "b2f.png" ), Utils.loadImage( "x.png" ), null );
    }

    /**
     * A match whose kick-off the user has taken by a step up.
     */
    private static MatchEngine inPlay() {
        MatchEngine match = engine( null, null );
        match.update( false, false, true, false, false, true );
        return match;
    }

    private static void place( Player p, int x, int y, int facing ) {
        p.x = x << 8;
        p.y = y << 8;
        p.facing = facing;
    }

    private static void ball( MatchEngine match, int x, int y, int vx, int vy ) {
        match.owner = -1;
        match.ballX = x << 8;
        match.ballY = y << 8;
        match.ballVX = vx << 8;
        match.ballVY = vy << 8;
    }

    private static void frames( MatchEngine match, int count ) {
        for( int i = 0; i < count; i++ ) match.update( false, false, false, false, false, true );
    }

    private static Player user( MatchEngine match ) {
        return match.players[match.currentPlayer];
    }

    private static void assertBallAt( MatchEngine match, int x, int y ) {
        assertEquals( x, match.ballX >> 8 );
        assertEquals( y, match.ballY >> 8 );
    }

    @Test
    public void theKickOffStartsOnTheCentreSpotAndWaitsForTheTaker() {
        MatchEngine match = engine( null, null );

        // Taker 6 stands at (270, 365) facing up, putting the ball 5 px ahead on the centre spot;
        // the view is the ball less half the screen.
        assertBallAt( match, 270, 360 );
        assertEquals( match.currentPlayer, match.owner );
        for( int i = 0; i < 14; i++ ) assertTrue( i < 7 ? match.players[i].y > 360 << 8 : match.players[i].y < 360 << 8 );
        assertEquals( ( 270 - 66 ) << 8, match.cursorX );
        assertEquals( ( 360 - 88 ) << 8, match.cursorY );

        frames( match, 10 );
        assertBallAt( match, 270, 360 );
        assertEquals( 1, Phone.get( match, "state" ) );
        match.update( false, false, false, false, true, true );
        assertEquals( 0, Phone.get( match, "state" ) );
    }

    @Test
    public void theUserRunsDiagonallyAndControlGoesToTheHomePlayerNearestTheBall() {
        MatchEngine match = engine( null, null );
        Player user = user( match );
        int x = user.x;
        int y = user.y;

        match.update( true, false, true, false, false, true );
        assertEquals( x - ( 3 << 8 ), user.x );
        assertEquals( y - ( 3 << 8 ), user.y );

        // Player 1 at (150, 610) is 20 px from this ball, nearer than any other home player, so
        // control leaves player 6 for him.
        ball( match, 170, 610, 0, 0 );
        frames( match, 1 );
        assertEquals( 1, match.currentPlayer );
    }

    @Test
    public void aFreeBallGoesToWhoeverReachesItAndStaysAheadOfHim() {
        MatchEngine match = inPlay();
        Player p = match.players[9];

        ball( match, p.x >> 8, ( p.y >> 8 ) + 6, 0, 0 );
        frames( match, 1 );
        assertEquals( 9, match.owner );
        assertEquals( p.x + new int[] { 0, 1, 0, -1 }[p.facing] * ( 5 << 8 ), match.ballX );
        assertEquals( p.y + new int[] { -1, 0, 1, 0 }[p.facing] * ( 5 << 8 ), match.ballY );
    }

    @Test
    public void fireShootsNearTheTopGoalAndPassesAheadElsewhere() {
        MatchEngine match = inPlay();
        Player user = user( match );
        match.owner = match.currentPlayer;

        place( user, 275, 150, 0 );
        // The shot leaves from where the ball was last frame, (270, 357); aimed at x 275, its
        // sideways speed comes out 30, under 32, so moveBall zeroes it in the same frame.
        assertFalse( match.update( false, false, false, false, true, true ) );
        assertEquals( 0, match.ballVX );
        assertTrue( match.ballVY < 0 );

        user = user( match );
        match.owner = match.currentPlayer;
        place( user, 330, 150, 0 );
        match.update( true, false, false, false, true, true );
        assertTrue( match.ballVX < 0 && match.ballVY < 0 );

        match = inPlay();
        user = user( match );
        match.owner = match.currentPlayer;
        for( int i = 1; i < 6; i++ ) place( match.players[i], 100 + 50 * i, 700, 0 );
        place( user, 270, 450, 0 );
        place( match.players[3], 270, 300, 0 );
        place( match.players[1], 250, 460, 0 );
        // At y 450 fire passes. Player 3, 150 px straight ahead, scores 150; player 1, nearer but
        // 10 px behind and 20 aside, scores -30, so the pass goes straight up.
        assertFalse( match.update( false, false, false, false, true, true ) );
        assertEquals( 0, match.ballVX );
        assertTrue( match.ballVY < 0 );
    }

    @Test
    public void tacklesWinTheBallFromTheFrontAndFoulFromBehind() {
        MatchEngine match = inPlay();
        int user = match.currentPlayer;
        match.owner = 9;
        place( match.players[9], 270, 300, 2 );
        place( match.players[user], 270, 310, 0 );
        // Carrier 9 faces down and the user is 10 px below, within 14 px and in front of him, so
        // the user wins the ball.
        assertFalse( match.update( false, false, false, false, true, true ) );
        assertEquals( user, match.owner );

        match = inPlay();
        user = match.currentPlayer;
        match.owner = 9;
        place( match.players[9], 270, 300, 2 );
        place( match.players[user], 270, 290, 2 );
        // From behind at y 300, outside the area, it is a free kick: the ball at (270, 305) and
        // home players pushed out to 40 px, checked against 38 because the push truncates.
        match.update( false, false, false, false, true, true );
        assertEquals( 1, canvas.eventType );
        assertEquals( 9, match.owner );
        for( int i = 0; i < 7; i++ ) {
            int dx = ( match.players[i].x - match.ballX ) >> 8;
            int dy = ( match.players[i].y - match.ballY ) >> 8;
            assertTrue( dx * dx + dy * dy >= 38 * 38 );
        }

        match = inPlay();
        user = match.currentPlayer;
        match.owner = 9;
        place( match.players[9], 270, 650, 2 );
        place( match.players[user], 270, 640, 2 );
        // At y 650 the foul is inside the bottom area, so the ball goes to the spot (272, 650) and
        // the home keeper to his base (275, 714).
        match.update( false, false, false, false, true, true );
        assertEquals( 2, canvas.eventType );
        assertBallAt( match, 272, 650 );
        assertEquals( 275 << 8, match.players[0].x );
        assertEquals( 714 << 8, match.players[0].y );
        for( int i = 1; i < 14; i++ ) {
            Player p = match.players[i];
            assertTrue( i == 9 || i == 7 || p.x <= 138 << 8 || p.x >= 402 << 8 || p.y <= 609 << 8 );
        }
        frames( match, 21 );
        assertEquals( -1, match.owner );
        assertTrue( match.ballVY > 0 );
    }

    @Test
    public void awayPlayersTackleTheUserAndFoulHimFromBehindForAPenalty() {
        int[] chaserY = { 40, 125 };

        for( int c = 0; c < chaserY.length; c++ ) {
            MatchEngine match = inPlay();
            match.owner = match.currentPlayer;
            place( user( match ), 270, 80, 0 );
            for( int i = 8; i < 13; i++ ) place( match.players[i], 270, 700, 2 );
            // Player 13 is the away outfielder nearest the ball and runs at it 2.5 px a frame
            // until he is within 9 px of the user. From y 40 he meets the user's front and wins
            // the ball; from y 125 he comes from behind inside the top area, giving a penalty.
            place( match.players[13], 270, chaserY[c], 2 );
            // 15 is none of the codes 0, 1 and 2 that the engine passes to setEvent, so any event
            // shows.
            canvas.eventType = 15;
            for( int i = 0; i < 40 && match.owner == match.currentPlayer && canvas.eventType != 2; i++ ) frames( match, 1 );

            if( c == 0 ) {
                assertEquals( 13, match.owner );
                assertEquals( 15, canvas.eventType );
            } else {
                assertEquals( 2, canvas.eventType );
                assertBallAt( match, 272, 74 );
                frames( match, 30 );
                assertEquals( match.currentPlayer, match.owner );
                assertFalse( match.update( false, true, false, false, true, true ) );
                assertTrue( match.ballVX > 0 && match.ballVY < 0 );
            }
        }
    }

    @Test
    public void theBallSlowsReboundsOffTheBoardsAndScoresBetweenThePosts() {
        MatchEngine match = inPlay();

        ball( match, 3, 300, -4, 0 );
        frames( match, 1 );
        // x 3 minus 4 gives -1 px, the velocity loses 1/32 to -992, and the rebound mirrors both
        // to x 1 px and +992.
        assertTrue( match.ballX > 0 && match.ballVX > 0 && match.ballVX < 4 << 8 );

        ball( match, 100, 2, 0, -4 );
        frames( match, 1 );
        assertTrue( match.ballY > 0 && match.ballVY > 0 );

        int home = canvas.homeGoals;
        match.players[7].x = 240 << 8;
        ball( match, 275, 2, 0, -4 );
        frames( match, 1 );
        assertEquals( home + 1, canvas.homeGoals );
        assertEquals( 0, canvas.eventType );
        // After a home goal, away taker 13 kicks off from (270, 355) facing down, so the ball is
        // back at (270, 360).
        assertEquals( 13, match.owner );
        assertBallAt( match, 270, 360 );

        frames( match, 21 );
        int away = canvas.awayGoals;
        match.players[0].x = 240 << 8;
        ball( match, 275, 718, 0, 4 );
        frames( match, 1 );
        assertEquals( away + 1, canvas.awayGoals );
        assertEquals( 6, match.owner );
    }

    @Test
    public void keepersFollowTheBallAlongTheirLineCatchItAndPassItOn() {
        MatchEngine match = inPlay();
        Player keeper = match.players[7];

        keeper.x = 300 << 8;
        ball( match, 500, 300, 0, 0 );
        frames( match, 12 );
        // The keeper heads for the ball's x clamped to the posts, 318, at 2 px a frame; from 300
        // he stops at 316, where the 2 px left is not more than one step.
        assertTrue( keeper.x >= 316 << 8 && keeper.x <= 318 << 8 );
        assertEquals( 6 << 8, keeper.y );

        ball( match, keeper.x >> 8, 20, 0, -3 );
        // Slowing from y 20, the ball comes within the keeper's 8 px depth on the third frame;
        // after 20 held frames he passes down to his side.
        frames( match, 3 );
        assertEquals( 7, match.owner );
        frames( match, 22 );
        assertEquals( -1, match.owner );
        assertTrue( match.ballVY > 0 );
    }

    @Test
    public void anAwayCarrierRunsAtTheBottomGoalPassesUnderPressureAndShootsInRange() {
        MatchEngine match = inPlay();
        Player carrier = match.players[9];
        for( int i = 1; i < 7; i++ ) place( match.players[i], 40 * i, 100, 0 );
        match.owner = 9;
        place( carrier, 270, 300, 2 );

        // With the home players parked at y 100 none presses him, so 16 steps of 2.5 px toward
        // (275, 720) take him past y 330.
        frames( match, 16 );
        assertEquals( 9, match.owner );
        assertTrue( carrier.y > 330 << 8 );

        place( match.players[3], ( carrier.x >> 8 ) + 15, carrier.y >> 8, 0 );
        frames( match, 1 );
        assertEquals( -1, match.owner );

        match.owner = 9;
        place( carrier, 270, 530, 2 );
        frames( match, 1 );
        assertEquals( -1, match.owner );
        assertTrue( match.ballVY > 0 );
    }

    @Test
    public void theViewCentresTheBallInsideTheBackdrop() {
        MatchEngine match = inPlay();
        // The ball free, then clamped at the backdrop's top-left, then clamped at its
        // bottom-right.
        int[][] cases = { { 300, 400, 300 - 66, 400 - 88 }, { 0, 0, -45, -48 }, { 540, 720, 540 + 45 - 132, 720 + 48 - 176 } };

        for( int i = 0; i < cases.length; i++ ) {
            ball( match, cases[i][0], cases[i][1], 0, 0 );
            frames( match, 1 );
            assertEquals( cases[i][2] << 8, match.cursorX );
            assertEquals( cases[i][3] << 8, match.cursorY );
        }
    }

    @Test
    public void paintDrawsEachSideFromItsSheetWithTheMarkersAndTheBall() {
        canvas.markYellow = Utils.loadImage( "circle_mark_y.png" );
        canvas.markRed = Utils.loadImage( "circle_mark_r.png" );
        MatchEngine match = engine( Utils.loadImage( "p.png" ), Utils.loadImage( "p0.png" ) );
        match.players[13].active = true;
        Image screen = Image.createImage( 132, 176 );
        // The view is the kick-off's (204, 272), so the user's player 6 at (270, 365) stands at
        // screen (66, 93) and away player 13 at its base (270, 320) at (66, 48); the sampled
        // pixels lie around those two players.
        match.paint( screen.getGraphics() );

        int[][] pixels = {
                { 63, 84, 0x003CDC }, { 61, 94, 0xFFFF00 }, { 66, 84, 0xFAFAFA }, { 66, 90, 0x0A3C0F },
                { 63, 40, 0xDC1414 }, { 61, 49, 0xFF0000 } };
        int[] rgb = new int[1];
        for( int i = 0; i < pixels.length; i++ ) {
            screen.getRGB( rgb, 0, 1, pixels[i][0], pixels[i][1], 1, 1 );
            assertEquals( "pixel " + i, pixels[i][2], rgb[0] & 0xFFFFFF );
        }
    }

}
