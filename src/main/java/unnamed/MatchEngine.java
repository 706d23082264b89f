package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A match between the home side (the user's, attacking the top goal) and the away side (attacking
 * the bottom goal). Positions are pitch pixels with 8 fraction bits, (0, 0) at the pitch's
 * top-left; the keepers are players 0 and playersPerSide, the home side comes first.
 */
public final class MatchEngine {

    private static final int PLAY = 0;
    private static final int KICK_OFF = 1;
    private static final int FREE_KICK = 2;
    private static final int PENALTY = 3;

    /**
     * Indexed by facing: 0 up, 1 right, 2 down, 3 left. y grows downward.
     */
    private static final int[] DIR_X = { 0, 1, 0, -1 };
    private static final int[] DIR_Y = { -1, 0, 1, 0 };

    /**
     * Home outfield places in its own half, in pitch pixels; the away side mirrors them. The last
     * place is the kick-off taker's.
     */
    private static final int[] FORMATION_X = { 150, 390, 90, 450, 270, 270 };
    /**
     * Outfield player i takes entry i - 1, so playersPerSide can be at most 7.
     */
    private static final int[] FORMATION_Y = { 610, 610, 500, 500, 520, 400 };

    /**
     * Speeds are in 8-fraction-bit pixels per frame: 3, 2.5, 2 and 10 px.
     */
    private static final int USER_SPEED = 3 << 8;
    private static final int RUN_SPEED = 5 << 7;
    private static final int KEEPER_SPEED = 2 << 8;
    private static final int SHOT_SPEED = 10 << 8;
    /**
     * These are whole pitch pixels; code shifts them by 8 before comparing with positions.
     */
    private static final int SHOT_RANGE = 200;
    private static final int AREA_DEPTH = 111;
    private static final int AREA_LEFT = 138;
    private static final int AREA_RIGHT = 402;
    private static final int SPOT_X = 272;
    private static final int TOP_SPOT_Y = 74;
    private static final int BOTTOM_SPOT_Y = 650;
    private static final int SET_PIECE_DISTANCE = 40;

    private MatchCanvas canvas;

    public Player[] players;
    public int currentPlayer;
    public int cursorX;
    public int cursorY;

    public int ballX;
    public int ballY;
    public int ballVX;
    public int ballVY;
    /**
     * The index of the player who has the ball, or -1 for a free ball.
     */
    public int owner;

    private int state;
    private int stateFrames;
    private int holdFrames;
    private int lastKicker;
    private int kickCooldown;
    private int tackleCooldown;

    private int sideSize;
    private int width;
    private int height;
    private int originX;
    private int originY;
    private int postLeft;
    private int postRight;
    private int screenWidth;
    private int screenHeight;

    private Image ballImage;
    private Image homeSheet;
    private Image awaySheet;
    private Image homeKeeperSheet;
    private Image awayKeeperSheet;
    private Image shadowImage;

    public MatchEngine( MatchCanvas canvas, boolean penaltyShootout, boolean fullMatch, int playersPerSide, int width, int height,
            int originX, int originY, int postLeft, int postRight, int screenWidth, int screenHeight,
            Image ball, Image homeSheet, Image awaySheet, Image unusedSheet, Image homeKeeperSheet, Image awayKeeperSheet,
            Image shadow, Image unusedImage ) {
        this.canvas = canvas;
        sideSize = playersPerSide;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
        this.postLeft = postLeft;
        this.postRight = postRight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        ballImage = ball;
        this.homeSheet = homeSheet;
        this.awaySheet = awaySheet;
        this.homeKeeperSheet = homeKeeperSheet;
        this.awayKeeperSheet = awayKeeperSheet;
        shadowImage = shadow;

        // Home players take indices 0 to sideSize - 1 and away players the rest, each side
        // starting with its keeper.
        players = new Player[sideSize << 1];
        int goalX = ( postLeft + postRight ) >> 1;
        // Each keeper starts 6 px inside the goal line his side defends. The home side defends the
        // bottom one.
        players[0] = new Player( true, true, goalX, height - 6 );
        players[sideSize] = new Player( false, true, goalX, 6 );

        for( int i = 1; i < sideSize; i++ ) {
            players[i] = new Player( true, false, FORMATION_X[i - 1], FORMATION_Y[i - 1] );
            // The away side mirrors only in y, so x places are shared.
            players[sideSize + i] = new Player( false, false, FORMATION_X[i - 1], height - FORMATION_Y[i - 1] );
        }

        // updateView reads the ball, so the kick-off must place it first.
        kickOff( true );
        updateView();
    }

    /**
     * One frame of play. Returns false when fire was used up by a pass, a shot, a tackle or a
     * penalty kick.
     */
    public final boolean update( boolean left, boolean right, boolean up, boolean down, boolean fire, boolean fullMatch ) {
        int dx = ( right ? 1 : 0 ) - ( left ? 1 : 0 );
        int dy = ( down ? 1 : 0 ) - ( up ? 1 : 0 );
        boolean used = false;

        if( kickCooldown > 0 ) kickCooldown--;
        if( tackleCooldown > 0 ) tackleCooldown--;

        // A set piece can switch to PLAY here, and the same frame's input then plays on at once.
        if( state != PLAY ) used = updateSetPiece( dx, dy, fire );

        if( state == PLAY ) {
            if( dx != 0 || dy != 0 ) move( players[currentPlayer], dx, dy, USER_SPEED );

            // used keeps a fire that took a penalty from also passing or shooting.
            if( fire && !used ) used = userFire( dx );

            runPlayers();
            // A tackle during runPlayers can start a free kick or penalty. The ball then stays
            // where setPiece put it.
            if( state == PLAY ) moveBall();

            // While a home player holds the ball, control stays with him. Otherwise it goes to the
            // home outfield player nearest the ball.
            if( owner < 0 || !players[owner].home ) currentPlayer = nearest( true, -1 );
        }

        // Only the ball's owner is active; paint uses this for the red marker.
        for( int i = 0; i < players.length; i++ ) players[i].active = i == owner;

        updateView();
        return !used;
    }

    /**
     * Kick-off, free kick or penalty: nobody moves until the taker plays the ball. The user takes
     * home kick-offs and free kicks by moving or with fire (a kick-off also goes by itself after
     * about 3 s), and home penalties with fire; the away side takes its own after a short pause.
     */
    private boolean updateSetPiece( int dx, int dy, boolean fire ) {
        // During a set piece, setPiece has made the taker the owner.
        Player taker = players[owner];
        int kind = state;
        stateFrames++;

        if( taker.home ) {
            if( kind == PENALTY ) {
                if( !fire ) return false;

                state = PLAY;
                shoot( owner, dx );
                return true;
            }

            // startPlay leaves the taker with the ball; he plays on under the user's control.
            if( fire || dx != 0 || dy != 0 || ( kind == KICK_OFF && stateFrames > 45 ) ) startPlay();
        } else if( stateFrames > 20 ) {
            startPlay();

            // shoot reads the sign of the aim: left post, middle or right post.
            if( kind == PENALTY ) shoot( owner, canvas.util.nextRandom( 3 ) - 1 );
            else pass( owner );
        }

        return false;
    }

    private void startPlay() {
        state = PLAY;
    }

    private boolean userFire( int aim ) {
        Player user = players[currentPlayer];

        if( owner == currentPlayer ) {
            // Within 200 px of the top line fire shoots, aimed by the horizontal input. Elsewhere
            // it passes.
            if( user.y < SHOT_RANGE << 8 ) shoot( currentPlayer, aim );
            else pass( currentPlayer );

            return true;
        }

        // The user can't tackle a keeper and needs no cooldown. His reach of 14 px exceeds the
        // away side's 9.
        if( owner >= 0 && !players[owner].home && !players[owner].keeper && distance( user, players[owner] ) < 14 ) {
            tackle( currentPlayer, owner );
            return true;
        }

        return false;
    }

    /**
     * The away side and every home player but the user's: the keepers guard their line, the
     * nearest of a side to a ball it doesn't have runs for it, an away carrier runs at the bottom
     * goal, and the rest keep their places, shifted toward the ball.
     */
    private void runPlayers() {
        // The user's player is left out because he moves by input. Home chases only a free ball.
        int homeChaser = owner < 0 ? nearest( true, currentPlayer ) : -1;
        // Away chases a free ball or one a home player holds.
        int awayChaser = owner < 0 || players[owner].home ? nearest( false, -1 ) : -1;

        // The loop stops once a foul starts a set piece, so no one moves off the reset places.
        for( int i = 0; i < players.length && state == PLAY; i++ ) {
            Player p = players[i];

            if( i == currentPlayer ) continue;

            if( p.keeper ) {
                if( owner == i ) {
                    // holdFrames is reset by take. A keeper passes after holding for 21 frames.
                    if( ++holdFrames > 20 ) pass( i );
                } else {
                    // The keeper follows the ball's x between the posts and keeps his own y.
                    runTo( p, Math.min( Math.max( ballX, postLeft << 8 ), postRight << 8 ), p.y, KEEPER_SPEED );
                    p.facing = p.home ? 0 : 2;
                }
            } else if( owner == i ) {
                // Home carriers are always currentPlayer (see take) and were skipped above, so
                // only away carriers get here.
                runWithBall( i );
            } else if( i == homeChaser || i == awayChaser ) {
                runTo( p, ballX, ballY, RUN_SPEED );

                // Only the away chaser can meet an owner here, a home carrier. The 15-frame
                // tackleCooldown spaces out his attempts.
                if( owner >= 0 && !players[owner].keeper && tackleCooldown == 0 && distance( p, players[owner] ) < 9 ) {
                    tackle( i, owner );
                }
            } else {
                // Formation places shift by half the ball's offset from the centre. With the ball
                // at x 370 on a 540 px pitch, that is 50 px right.
                int x = p.baseX + ( ( ( ballX >> 8 ) - ( width >> 1 ) ) >> 1 );
                int y = p.baseY + ( ( ( ballY >> 8 ) - ( height >> 1 ) ) >> 1 );
                runTo( p, Math.min( Math.max( x, 10 ), width - 10 ) << 8, Math.min( Math.max( y, 10 ), height - 10 ) << 8, RUN_SPEED );
            }
        }
    }

    /**
     * An away carrier shoots in range, passes when a home player comes close, and otherwise runs
     * at the bottom goal.
     */
    private void runWithBall( int i ) {
        Player p = players[i];
        holdFrames++;

        // With a 720 px pitch the carrier shoots below y 520.
        if( p.y > ( height - SHOT_RANGE ) << 8 ) {
            shoot( i, canvas.util.nextRandom( 3 ) - 1 );
            return;
        }

        // Holding for 16 frames or more, he passes when the nearest home outfield player is within
        // 20 px.
        if( holdFrames > 15 && distance( players[nearest( true, -1 )], p ) < 20 ) {
            pass( i );
            return;
        }

        // This aims at the goal's middle: (232 + 318) << 7 is 275 << 8.
        runTo( p, ( postLeft + postRight ) << 7, height << 8, RUN_SPEED );
    }

    /**
     * The ball follows its carrier, or moves by its velocity, slowing, and rebounds off the boards
     * except between the posts, where it is a goal; a free ball goes to a keeper within reach or a
     * player who reaches it.
     */
    private void moveBall() {
        if( owner >= 0 ) {
            placeBall( players[owner] );
            return;
        }

        ballX += ballVX;
        ballY += ballVY;
        // The ball loses 1/32 of its speed each frame.
        ballVX -= ballVX >> 5;
        ballVY -= ballVY >> 5;

        // Below 32 the shift gives 0 for a positive speed, which would never stop, so small speeds
        // are zeroed.
        if( Math.abs( ballVX ) < 32 ) ballVX = 0;
        if( Math.abs( ballVY ) < 32 ) ballVY = 0;

        if( ballX < 0 || ballX > width << 8 ) {
            // The ball reflects across the board: width << 9 is twice the width. A ball 3 px past
            // the right board ends 3 px inside it.
            ballX = ballX < 0 ? -ballX : ( width << 9 ) - ballX;
            ballVX = -ballVX;
        }

        if( ballY < 0 || ballY > height << 8 ) {
            // The comparison is strict, so a ball exactly on a post rebounds.
            if( ballX > postLeft << 8 && ballX < postRight << 8 ) {
                // Leaving at the top is a home goal, since home attacks the top.
                goal( ballY < 0 );
                return;
            }

            ballY = ballY < 0 ? -ballY : ( height << 9 ) - ballY;
            ballVY = -ballVY;
        }

        for( int i = 0; i < players.length; i++ ) {
            Player p = players[i];

            // The kicker can't take the ball back for 8 frames after kicking it from 5 px in front
            // of him.
            if( i == lastKicker && kickCooldown > 0 ) continue;

            int dx = Math.abs( ballX - p.x ) >> 8;
            int dy = Math.abs( ballY - p.y ) >> 8;

            // A keeper takes the ball within a 20 by 16 px box, anyone else within 7 px (49 = 7 *
            // 7). The lowest index wins a tie.
            if( p.keeper ? dx < 10 && dy < 8 : dx * dx + dy * dy < 49 ) {
                take( i );
                return;
            }
        }
    }

    private void take( int i ) {
        owner = i;
        holdFrames = 0;
        ballVX = 0;
        ballVY = 0;

        // Keepers never come under the user's control.
        if( players[i].home && !players[i].keeper ) currentPlayer = i;

        placeBall( players[i] );
    }

    private void placeBall( Player p ) {
        ballX = p.x + DIR_X[p.facing] * ( 5 << 8 );
        ballY = p.y + DIR_Y[p.facing] * ( 5 << 8 );
    }

    /**
     * From the front or the side the tackler wins the ball; from behind the carrier it is a foul,
     * and a penalty inside the fouling side's own area.
     */
    private void tackle( int tackler, int carrier ) {
        Player t = players[tackler];
        Player c = players[carrier];
        int rx = ( t.x - c.x ) >> 8;
        int ry = ( t.y - c.y ) >> 8;
        // along measures how far ahead of the carrier the tackler is, and across how far to the
        // side. With the carrier facing down and the tackler 10 px above, along is -10 and across
        // 0, a foul.
        int along = rx * DIR_X[c.facing] + ry * DIR_Y[c.facing];
        int across = rx * DIR_Y[c.facing] - ry * DIR_X[c.facing];

        // The cooldown is set before the outcome, so the away chaser waits 15 frames whoever ends
        // up with the ball.
        tackleCooldown = 15;

        if( along >= 0 || -along <= Math.abs( across ) ) {
            take( tackler );
            return;
        }

        int x = c.x >> 8;
        int y = c.y >> 8;

        // The area is the one at the goal the carrier's side attacks: the top for home. The bounds
        // are exclusive.
        if( x > AREA_LEFT && x < AREA_RIGHT && ( c.home ? y < AREA_DEPTH : y > height - AREA_DEPTH ) ) {
            penalty( carrier );
        } else {
            // This file uses event 0 for a goal, 1 for a free kick and 2 for a penalty.
            canvas.setEvent( (byte)1 );
            setPiece( FREE_KICK, carrier );

            // Opponents within 40 px of the placed ball are pushed out along the line from it.
            // From 3, 4 px (d = 5) a player moves to 24, 32 px. Integer division can leave the
            // distance slightly under 40.
            for( int i = 0; i < players.length; i++ ) {
                Player p = players[i];
                int dx = ( p.x - ballX ) >> 8;
                int dy = ( p.y - ballY ) >> 8;
                int d = isqrt( dx * dx + dy * dy );

                if( p.home == c.home || d >= SET_PIECE_DISTANCE ) continue;

                // A player right on the ball has no direction, so he is pushed straight along y.
                if( d == 0 ) {
                    dy = c.home ? -1 : 1;
                    d = 1;
                }

                p.x = ballX + dx * ( SET_PIECE_DISTANCE << 8 ) / d;
                p.y = ballY + dy * ( SET_PIECE_DISTANCE << 8 ) / d;
            }
        }
    }

    /**
     * The ball on the spot of the goal the fouled side attacks, its taker behind it, the keeper on
     * his line and everyone else outside the area.
     */
    private void penalty( int taker ) {
        Player t = players[taker];
        Player keeper = players[t.home ? sideSize : 0];
        // The taker stands 5 px behind the spot, so placeBall puts the ball exactly on it, at 272,
        // 74 at the top.
        int spotY = t.home ? TOP_SPOT_Y : BOTTOM_SPOT_Y;

        canvas.setEvent( (byte)2 );

        t.x = SPOT_X << 8;
        t.y = ( spotY + ( t.home ? 5 : -5 ) ) << 8;
        t.facing = t.home ? 0 : 2;
        keeper.x = keeper.baseX << 8;
        keeper.y = keeper.baseY << 8;

        for( int i = 0; i < players.length; i++ ) {
            Player p = players[i];
            int x = p.x >> 8;
            int y = p.y >> 8;

            // Only players between the area's sides are moved, to 10 px outside its depth.
            if( p == t || p == keeper || x <= AREA_LEFT || x >= AREA_RIGHT ) continue;

            if( t.home && y < AREA_DEPTH + 10 ) p.y = ( AREA_DEPTH + 10 ) << 8;
            if( !t.home && y > height - AREA_DEPTH - 10 ) p.y = ( height - AREA_DEPTH - 10 ) << 8;
        }

        // setPiece comes last so take places the ball from the taker's new position.
        setPiece( PENALTY, taker );
    }

    private void setPiece( int kind, int taker ) {
        state = kind;
        stateFrames = 0;
        take( taker );
    }

    /**
     * The ball on the centre spot with the kicking side's taker behind it and both sides in their
     * own halves.
     */
    private void kickOff( boolean homeKicks ) {
        for( int i = 0; i < players.length; i++ ) {
            Player p = players[i];
            p.x = p.baseX << 8;
            p.y = p.baseY << 8;
            p.facing = p.home ? 0 : 2;
        }

        // The taker is the side's last outfield player, who holds the last formation place.
        int taker = homeKicks ? sideSize - 1 : ( sideSize << 1 ) - 1;
        players[taker].x = ( width >> 1 ) << 8;
        // He stands 5 px behind the centre on his own side, so the ball lands on the centre spot,
        // 270, 360 on a 540 by 720 pitch.
        players[taker].y = ( ( height >> 1 ) + ( homeKicks ? 5 : -5 ) ) << 8;

        setPiece( KICK_OFF, taker );
        // For a home kick-off, take has already given the user the taker.
        if( !homeKicks ) currentPlayer = nearest( true, -1 );
    }

    private void goal( boolean homeScored ) {
        if( homeScored ) canvas.homeGoals++;
        else canvas.awayGoals++;

        canvas.setEvent( (byte)0 );
        // The side that conceded kicks off.
        kickOff( !homeScored );
    }

    /**
     * A shot at the goal mouth the kicker's side attacks: at the left post for a negative aim, the
     * right post for a positive one, else the middle.
     */
    private void shoot( int kicker, int aim ) {
        // The shot aims 8 px inside a post or at the middle.
        int x = aim < 0 ? postLeft + 8 : aim > 0 ? postRight - 8 : ( postLeft + postRight ) >> 1;

        // It aims 20 px beyond the goal line so the ball crosses it.
        kick( kicker, x, players[kicker].home ? -20 : height + 20, SHOT_SPEED );
    }

    /**
     * A pass to the teammate best placed in the direction the kicker faces, or to the nearest one
     * where none is ahead.
     */
    private void pass( int kicker ) {
        Player k = players[kicker];
        int best = -1;
        int bestValue = 0;
        int nearestMate = -1;
        int nearestDistance = Integer.MAX_VALUE;

        for( int i = 0; i < players.length; i++ ) {
            Player p = players[i];

            if( i == kicker || p.keeper || p.home != k.home ) continue;

            int rx = ( p.x - k.x ) >> 8;
            int ry = ( p.y - k.y ) >> 8;
            // value is the distance ahead minus the distance sideways, so only mates more ahead
            // than aside beat the starting 0. Facing up, a mate 30 px up and 10 px right scores
            // 20.
            int value = rx * DIR_X[k.facing] + ry * DIR_Y[k.facing] - Math.abs( rx * DIR_Y[k.facing] - ry * DIR_X[k.facing] );
            int d = distance( p, k );

            if( value > bestValue ) {
                best = i;
                bestValue = value;
            }

            if( d < nearestDistance ) {
                nearestMate = i;
                nearestDistance = d;
            }
        }

        // This needs at least one outfield teammate, so playersPerSide must be at least 2.
        if( best < 0 ) best = nearestMate;

        Player target = players[best];
        // The speed in px per frame is the distance / 24 + 2, capped at 10. A pass over 120 px
        // goes at 7.
        int speed = distance( target, k ) / 24 + 2;

        kick( kicker, target.x >> 8, target.y >> 8, Math.min( speed, 10 ) << 8 );
    }

    private void kick( int kicker, int x, int y, int speed ) {
        int dx = ( x << 8 ) - ballX;
        int dy = ( y << 8 ) - ballY;
        // The distance is in whole pixels and at least 1, so the divisions below never divide by
        // zero.
        int d = Math.max( 1, isqrt( ( dx >> 8 ) * ( dx >> 8 ) + ( dy >> 8 ) * ( dy >> 8 ) ) );

        owner = -1;
        lastKicker = kicker;
        kickCooldown = 8;
        // dx / d is the unit vector with 8 fraction bits. A shot 100 px straight up at 10 << 8
        // gives -256 * 2560 >> 8 = -2560, 10 px per frame.
        ballVX = dx / d * speed >> 8;
        ballVY = dy / d * speed >> 8;
    }

    /**
     * Steps toward a point, on a diagonal where both axes are further off than one step.
     */
    private void runTo( Player p, int x, int y, int speed ) {
        // Stopping within one step on each axis keeps a player from overshooting back and forth.
        // Each axis moves a full step, so a diagonal is faster.
        int dx = x - p.x > speed ? 1 : p.x - x > speed ? -1 : 0;
        int dy = y - p.y > speed ? 1 : p.y - y > speed ? -1 : 0;

        if( dx != 0 || dy != 0 ) move( p, dx, dy, speed );
    }

    /**
     * Moves a player and turns him the way he goes, vertically on a diagonal; players stay on the
     * pitch.
     */
    private void move( Player p, int dx, int dy, int speed ) {
        p.facing = dy < 0 ? 0 : dy > 0 ? 2 : dx > 0 ? 1 : 3;
        // Players are held 6 px inside every edge.
        p.x = Math.min( Math.max( p.x + dx * speed, 6 << 8 ), ( width - 6 ) << 8 );
        p.y = Math.min( Math.max( p.y + dy * speed, 6 << 8 ), ( height - 6 ) << 8 );
    }

    /**
     * The outfield player of a side nearest to the ball, leaving one out.
     */
    private int nearest( boolean home, int except ) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;

        // Index 0 is the home keeper and is skipped. It returns -1 if the side has no outfield
        // player. Distances are squared, and a tie keeps the lower index.
        for( int i = 1; i < players.length; i++ ) {
            Player p = players[i];
            int dx = ( p.x - ballX ) >> 8;
            int dy = ( p.y - ballY ) >> 8;

            if( p.keeper || p.home != home || i == except || dx * dx + dy * dy >= bestDistance ) continue;

            best = i;
            bestDistance = dx * dx + dy * dy;
        }

        return best;
    }

    private static int distance( Player a, Player b ) {
        int dx = ( a.x - b.x ) >> 8;
        int dy = ( a.y - b.y ) >> 8;

        return isqrt( dx * dx + dy * dy );
    }

    private static int isqrt( int n ) {
        int root = 0;

        // Floor square root, bit by bit, of a non-negative int: isqrt(50) is 7.
        for( int bit = 1 << 30; bit > 0; bit >>= 2 ) {
            if( n >= root + bit ) {
                n -= root + bit;
                root = ( root >> 1 ) + bit;
            } else {
                root >>= 1;
            }
        }

        return root;
    }

    /**
     * Puts the ball in the middle of the screen, kept inside the backdrop's world.
     */
    private void updateView() {
        // The ball sits half a screen in: screenWidth << 7 is half the width << 8. The view is
        // clamped to [-origin, width + origin - screen], so a ball at 0, 0 gives -45, -48 with
        // origin 45, 48.
        cursorX = Math.min( Math.max( ballX - ( screenWidth << 7 ), -originX << 8 ), ( width + originX - screenWidth ) << 8 );
        cursorY = Math.min( Math.max( ballY - ( screenHeight << 7 ), -originY << 8 ), ( height + originY - screenHeight ) << 8 );
    }

    /**
     * Each player from his side's sheet (four frames: up, right, down, left) standing on his
     * position, the markers under the user's player and an away carrier, and the ball over its
     * shadow.
     */
    public final void paint( Graphics g ) {
        for( int i = 0; i < players.length; i++ ) {
            Player p = players[i];
            Image sheet = p.keeper ? ( p.home ? homeKeeperSheet : awayKeeperSheet ) : ( p.home ? homeSheet : awaySheet );
            int x = ( p.x - cursorX ) >> 8;
            int y = ( p.y - cursorY ) >> 8;
            // Sheets hold four equal frames side by side, indexed by facing.
            int frameWidth = sheet.getWidth() >> 2;
            int left = x - ( frameWidth >> 1 );
            // The frame's bottom edge is the player's position.
            int top = y - sheet.getHeight();

            // clipRect only narrows the clip, so it is reset for each player and for the ball.
            g.setClip( 0, 0, screenWidth, screenHeight );

            // Markers are drawn before the sprite so they show under it.
            if( i == currentPlayer ) g.drawImage( canvas.markYellow, x, y, Graphics.HCENTER | Graphics.VCENTER );
            else if( p.active && !p.home ) g.drawImage( canvas.markRed, x, y, Graphics.HCENTER | Graphics.VCENTER );

            g.clipRect( left, top, frameWidth, sheet.getHeight() );
            g.drawImage( sheet, left - p.facing * frameWidth, top, Graphics.TOP | Graphics.LEFT );
        }

        int x = ( ballX - cursorX ) >> 8;
        int y = ( ballY - cursorY ) >> 8;

        g.setClip( 0, 0, screenWidth, screenHeight );
        // The shadow hangs just below the position and the ball sits just above it.
        g.drawImage( shadowImage, x, y + 1, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( ballImage, x, y - 1, Graphics.HCENTER | Graphics.BOTTOM );
    }

}
