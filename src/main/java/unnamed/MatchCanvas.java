/*
 * Runs one football match on a 132x176 full-screen canvas and switches between play, the GameMenu
 * and end-of-half popups. The constructor builds the menu, helpers and high-score table, shows the
 * canvas and starts a thread. That thread's endless run loop calls updateGame while screenState is
 * 1 and repaints on every pass. paint draws by the same screenState: 1 for play, 2 for the menu,
 * and 20 for the popup chosen by popupType. Key handlers only set held-key flags; updateGame folds
 * these into directions for MatchEngine.update, and outside play the handlers forward keys to the
 * menu or dismiss popups. loadResources performs one setup step per call, chosen by menu.progress,
 * and updateClock raises the half-time and full-time popups.
 */
package unnamed;

import com.lemonquest.street.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchCanvas extends Canvas implements Runnable, GameTables {

    /**
     * Loop-start time relative to startTime; run compares it with a second reading to learn how
     * long the update and the repaint request took.
     */
    public long frameTime;
    private long startTime;
    /**
     * Blink period in painted frames. paint decrements blinkCounter after each overlay check and
     * flips blinkOn once the counter was already below 0, so with 3 the event image toggles every
     * fifth frame (counter 3, 2, 1, 0, -1).
     */
    private int blinkInterval = 3;
    private int blinkCounter;
    private boolean blinkOn;

    /**
     * High-score table with one slot per entry of playerNames.
     */
    public HighScoreTable records;
    public Midlet midlet;

    public GameMenu menu;

    public Utils util;

    public TiledBackdrop pitch;

    public Thread gameThread;

    public TextBox scoreDigits;
    public TextBox clockDigits;
    public TextBox messageFont;

    public MatchEngine match;
    /**
     * While true, updateClock still does its once-a-second work but the match clock does not
     * advance; the half-time and full-time checks set it, and resume and the restart after half
     * time clear it.
     */
    public boolean timerStopped = false;
    /**
     * Set by setPopup(10), so the 45-minute stop happens once per match; only the loadResources
     * step at progress 70 clears it.
     */
    public boolean halfTimeEnded;
    public Image markYellow;
    public Image markRed;

    /**
     * Time of the last resume(); updateGame ignores fire on the VS bar until 3000 ms after it.
     */
    private long resumeTime;

    /**
     * 1 runs and paints the match, 2 hands painting and keys to the menu, and 20 paints the popup
     * chosen by popupType; run calls updateGame only in state 1.
     */
    public int screenState;
    public boolean visible;

    /**
     * Start of the current once-a-second window in updateClock; it is held at now while the VS bar
     * shows, so the window starts when play begins.
     */
    private long lastSecondTick;
    /**
     * Time of the last game-second tick; a new tick needs more than 55 ms since this one.
     */
    private long lastClockTick;

    /**
     * Timestamp taken at the top of updateGame; updateClock and setEvent use it instead of reading
     * the clock again, so one frame works from one time.
     */
    public long now;

    /**
     * Raw number-key flags set in keyPressed. updateGame turns them into the dir flags, so
     * keyReleased must clear both, or a direction stays set after the key is let go.
     */
    private boolean key1Held;
    private boolean key3Held;
    private boolean key7Held;
    private boolean key9Held;
    private boolean key2Held;
    private boolean key4Held;
    private boolean key6Held;
    private boolean key8Held;

    /**
     * Direction and fire flags passed to MatchEngine.update; game-action keys set them directly,
     * and updateGame derives them from number keys.
     */
    private boolean dirLeftHeld;
    private boolean dirDownHeld;
    private boolean dirUpHeld;
    private boolean dirRightHeld;
    private boolean fireHeld;

    /**
     * True from loading step 30 until fire is pressed at least 3000 ms after resume; while it is
     * true the match is frozen and paint adds the VS bar.
     */
    private boolean showingVersus;

    /**
     * 0, 1 or 2 from nextRandom(3); createMatch uses it to load the image p<randomKit>.png.
     */
    private int randomKit;
    private int homeFlagY;
    private int awayFlagY;
    /**
     * Top of the VS image; the half-time popup also draws the score at this y.
     */
    private int versusY;

    public int phase;

    private Image versusImage;

    public int homeGoals;
    public int awayGoals;
    /**
     * Match clock as MM:SS, rebuilt on each game-second tick.
     */
    private String clockText;
    private int seconds;
    private int minutes;

    private Image bannerImage;
    private int bannerX;
    private int bannerY;

    /**
     * Overlay index: values below eventImages.length pick an image to blink over the pitch, and 15
     * means none. updateClock sets it back to 15 about 2 s after setEvent.
     */
    public byte eventType;
    public int score;
    /**
     * Which popup paintPopup draws and keyPressed handles while screenState is 20.
     */
    private int popupType;

    private Image[] eventImages;

    private long eventStartTime;
    private long lastAnimTime;

    private Image hitIcon;
    private Image missIcon;

    /**
     * For popups 5 and 8, paintPopup draws one hit or miss icon per entry up to shotCount, with
     * shootoutScore in big digits.
     */
    private boolean[] shotResults;
    private int shotCount;
    private int shootoutScore;
    public ResourceReader resourceReader;

    /**
     * Marks that hideNotify took visibility away, so showNotify restores it only in that case.
     */
    private boolean pausedByHide = false;

    public MatchCanvas(Midlet m) {
        setFullScreenMode( true );

        resourceReader = new ResourceReader();
        midlet = m;

        menu = new GameMenu( this );
        util = new Utils( midlet );

        records = new HighScoreTable( "hs", playerNames.length );
        score = 0;

        // Starts in the menu state on menu screen 13; the thread is started last, after the fields
        // above are set.
        screenState = 2;
        menu.setScreen( 13 );

        Display.getDisplay( midlet ).setCurrent( this );

        gameThread = new Thread( this );
        gameThread.start();
    }

    /**
     * Never returns. Each pass updates the match only in play state, asks for a repaint and then
     * sleeps; paint runs later, because MIDP repaint only queues a request.
     */
    public final void run() {
        while( true ) {
            frameTime = System.currentTimeMillis() - startTime;

            if( screenState == 1 ) updateGame();

            repaint();

            long delta = System.currentTimeMillis() - startTime;

            // Pads the pass to about 50 ms. If the update and the repaint request took 12 ms it
            // sleeps 38 ms; if they took 50 ms or more it sleeps 5 ms. Both cases then sleep 15 ms
            // more, so passes are at least 65 ms apart.
            if( delta - frameTime < 50 ) {
                Utils.sleep( 50 - (int)( delta - frameTime ) );
            } else {
                Utils.sleep( 5 );
            }

            Utils.sleep( 15 );
        }
    }

    private void updateGame() {
        now = System.currentTimeMillis();

        // While showingVersus is on, the match is frozen and only the view follows the cursor. Fire
        // releases it only after 3000 ms from resume(), so a press carried over from the menu
        // cannot skip it at once.
        if( showingVersus ) {
            if( fireHeld && ( now - resumeTime ) > 3000 ) showingVersus = false;

            lastSecondTick = now;
            // cursorX and cursorY are shifted right 8 bits (divided by 256) to pixels and offset
            // by 45,48, the origin also given to TiledBackdrop and MatchEngine; for example
            // cursorX 2560 scrolls to x 55.
            pitch.setScroll( 45 + ( match.cursorX >> 8 ), 48 + ( match.cursorY >> 8 ) );
            return;
        }

        // number keys fold into the direction flags; diagonals only apply when no straight direction is held
        if( key2Held || dirUpHeld ) dirUpHeld = true;
        else if( key8Held || dirDownHeld ) dirDownHeld = true;
        else if( key4Held || dirLeftHeld ) dirLeftHeld = true;
        else if( key6Held || dirRightHeld ) dirRightHeld = true;
        else if( key1Held ) { dirUpHeld = true; dirLeftHeld = true; }
        else if( key3Held ) { dirUpHeld = true; dirRightHeld = true; }
        else if( key7Held ) { dirDownHeld = true; dirLeftHeld = true; }
        else if( key9Held ) { dirDownHeld = true; dirRightHeld = true; }

        // If update returns false, fireHeld is cleared, so a held fire key is not seen again until
        // it is pressed anew.
        if( !match.update(dirLeftHeld, dirRightHeld, dirUpHeld, dirDownHeld, fireHeld, true)) {
            fireHeld = false;
        }

        // The scroll is set after the match moves, so the view follows this frame's cursor; the
        // clock advances after that.
        pitch.setScroll( 45 + ( match.cursorX >> 8 ), 48 + ( match.cursorY >> 8 ) );
        updateClock();
    }

    public final void paint( Graphics gfx ) {
        switch( screenState) {
            case 1:
                // The drawing order sets the layering: backdrop, match, event overlay, banner,
                // score and clock, the VS bar while showingVersus, and the button image on top.
                pitch.paint( gfx );

                match.paint( gfx );

                if( eventType != 15 ) {
                    // The clip is reset to the full 132x176 screen before the overlays.
                    gfx.setClip( 0, 0, 132, 176 );

                    if( eventType < eventImages.length ) {
                        // Shift binds looser than minus, so 132 - w >> 1 is (132 - w) / 2, which
                        // centres the image; a 100 px wide image lands at x 16.
                        if( blinkOn )
                            gfx.drawImage( eventImages[ eventType ], 132 - eventImages[ eventType ].getWidth() >> 1, 176 - eventImages[ eventType ].getHeight() >> 1, Graphics.TOP | Graphics.LEFT );

                        // The counter runs whether or not the image is drawn, so the image shows
                        // for one period and hides for the next.
                        if( blinkCounter-- < 0 ) {
                            blinkCounter = blinkInterval;
                            blinkOn = !blinkOn;
                        }
                    }
                }

                gfx.setClip( 0, 0, 132, 176 );

                // The banner shows only while the current player's active flag is set.
                if( match.players[match.currentPlayer].active ) gfx.drawImage( bannerImage, bannerX, bannerY, Graphics.TOP | Graphics.LEFT );

                // Score as home:away, for example 2:1, in big digits at the top left; the clock
                // text goes in small digits at x 92.
                scoreDigits.drawSpacedText( gfx, 5, 5, new StringBuffer().append( Integer.toString( homeGoals ) ).append( ":" ).append( Integer.toString( awayGoals ) ).toString(), 0 );
                clockDigits.drawSpacedText( gfx, 92, 5, clockText, 0 );

                if( showingVersus ) {
                    gfx.setClip( 0, 0, 132, 176 );
                    gfx.setColor( 0xFFFFFF );
                    // A white 28 px strip from y 139 with a grey 26 px strip from y 140 inside it
                    // leaves a 1 px white line above and below; paintPopup draws the same bar for
                    // half time.
                    gfx.fillRect( 0, 139, 132, 28 );
                    gfx.setColor( 0x6E6F73 );
                    gfx.fillRect( 0, 140, 132, 26 );
                    gfx.drawImage( versusImage, 132 - versusImage.getWidth() >> 1, versusY, Graphics.TOP | Graphics.LEFT );

                    // The left-hand cell sits 28 px left of the centred VS image, and its code text
                    // goes to the left of that cell.
                    int drawX = ( 132 - versusImage.getWidth() >> 1 ) - 28 + 1;
                    menu.drawCell( gfx, drawX, homeFlagY, 2 );

                    // Moves drawX left by the code text's measured width plus 1 px, so the text
                    // ends just left of the cell.
                    drawX -= 2 + messageFont.measureWidth( GameMenu.COUNTRY_CODES[2] ) - 1;
                    menu.mainFont.drawSpacedText( gfx, drawX, homeFlagY + 2, GameMenu.COUNTRY_CODES[2], 0 );

                    // The away cell starts 14 px right of the VS image's right edge, and its code
                    // text starts 16 px right of that.
                    drawX = ( 132 - versusImage.getWidth() >> 1 ) + versusImage.getWidth() + 14;
                    menu.drawCell( gfx, drawX, awayFlagY, menu.selectedCountry );

                    menu.mainFont.drawSpacedText( gfx, drawX + 14 + 2, homeFlagY + 2, GameMenu.COUNTRY_CODES[menu.selectedCountry], 0 );
                }

                gfx.drawImage( menu.buttonImage, 105, 169, Graphics.TOP | Graphics.LEFT );
                break;
            case 2:
                menu.paint( gfx );
                break;
            case 20:
                paintPopup( gfx );
                break;
        }
    }

    /**
     * Clears the flags for both the game action and the raw number key, since one key can report
     * both. Number-key releases also clear the dir flags that updateGame derived from them, and a
     * diagonal clears both of its directions.
     */
    public final synchronized void keyReleased( int keyCode ) {
        switch( getGameAction( keyCode ) ) {
            case Canvas.UP:
                key2Held = false;
                dirUpHeld = false;
                break;
            case Canvas.DOWN:
                key8Held = false;
                dirDownHeld = false;
                break;
            case Canvas.LEFT:
                key4Held = false;
                dirLeftHeld = false;
                break;
            case Canvas.RIGHT:
                key6Held = false;
                dirRightHeld = false;
                break;
            case Canvas.FIRE:
                fireHeld = false;
                break;
        }

        switch( keyCode ) {
            case KEY_NUM1:
                key1Held = false;
                dirUpHeld = false;
                dirLeftHeld = false;
                break;
            case KEY_NUM2:
                key2Held  = false;
                dirUpHeld = false;
                break;
            case KEY_NUM3:
                key3Held  = false;
                dirUpHeld = false;
                dirRightHeld = false;
                break;
            case KEY_NUM4:
                key4Held = false;
                dirLeftHeld = false;
                break;
            case KEY_NUM6:
                key6Held = false;
                dirRightHeld = false;
                break;
            case KEY_NUM7:
                key7Held = false;
                dirLeftHeld = false;
                dirDownHeld = false;
                break;
            case KEY_NUM8:
                key8Held = false;
                dirDownHeld = false;
                break;
            case KEY_NUM9:
                key9Held = false;
                dirDownHeld = false;
                dirRightHeld = false;
                break;
        }
    }

    public final synchronized void keyPressed( int keyCode ) {
        // Code -4 never sets a direction or fire flag and is handled separately below.
        if( keyCode != -4 ) {
            switch( getGameAction( keyCode ) ) {
                case Canvas.UP:
                    dirUpHeld = true;
                    break;
                case Canvas.DOWN:
                    dirDownHeld = true;
                    break;
                case Canvas.LEFT:
                    dirLeftHeld = true;
                    break;
                case Canvas.RIGHT:
                    dirRightHeld = true;
                    break;
                case Canvas.FIRE:
                    fireHeld = true;
                    break;
            }
        }

        switch( keyCode ) {
            case KEY_NUM1:
                key1Held = true;
                break;
            case KEY_NUM2:
                key2Held = true;
                break;
            case KEY_NUM3:
                key3Held = true;
                break;
            case KEY_NUM4:
                key4Held = true;
                break;
            case KEY_NUM6:
                key6Held = true;
                break;
            case KEY_NUM7:
                key7Held = true;
                break;
            case KEY_NUM8:
                key8Held = true;
                break;
            case KEY_NUM9:
                key9Held = true;
                break;
        }

        switch( screenState ) {
            case 1:
                // -4 during play leaves for menu state 8 and hides the match; the match object is
                // kept.
                if( keyCode == -4 ) {
                    visible = false;
                    screenState = 2;

                    menu.screenState = 8;
                }
                break;
            case 2:
                // The menu only sees number-key codes for navigation: game actions are rewritten,
                // for example UP to KEY_NUM2 and FIRE to KEY_NUM5, while -4 passes through
                // unchanged.
                if( keyCode != -4 ) {
                    switch( getGameAction( keyCode ) ) {
                        case Canvas.UP:
                            keyCode = KEY_NUM2;
                            break;
                        case Canvas.DOWN:
                            keyCode = KEY_NUM8;
                            break;
                        case Canvas.LEFT:
                            keyCode = KEY_NUM4;
                            break;
                        case Canvas.RIGHT:
                            keyCode = KEY_NUM6;
                            break;
                        case Canvas.FIRE:
                            keyCode = KEY_NUM5;
                            break;
                    }
                }

                menu.keyPressed( keyCode );
                break;
            case 20:
                switch( popupType ) {
                    case 6:
                    case 7:
                        // Popups 6 and 7 close only on -4, fire or 5, and fireHeld is already set
                        // above when this press is FIRE. They return to menu screen 9 with menu
                        // state 12.
                        if( keyCode != -4 && !fireHeld && keyCode != KEY_NUM5 ) break;

                        visible = false;
                        screenState = 2;
                        menu.screenState = 12;
                        menu.setScreen( 9 );
                        break;
                    case 9:
                        if( keyCode != -4 && !fireHeld && keyCode != KEY_NUM5 ) break;

                        visible = false;
                        // Popup 9 follows a match the home side did not win, and it also clears
                        // score before returning to the menu.
                        score = 0;
                        screenState = 2;
                        menu.screenState = 12;
                        menu.setScreen( 9 );
                        break;
                    case 10:
                        if( keyCode != -4 && !fireHeld && keyCode != KEY_NUM5 ) break;

                        // A new match is built before play resumes after half time; score, clock
                        // and halfTimeEnded are kept, and the clock runs again.
                        createMatch( false );
                        timerStopped = false;
                        screenState = 1;
                        break;
                }

                // Every key in popup state clears the held flags, so the press that closed a popup
                // does not also steer or shoot when play resumes.
                clearKeys();
                break;
        }
    }

    /**
     * Releases the backdrop and drops the match, the VS image and the message font, then calls gc
     * twice 100 ms apart. Afterwards state 1 must not be painted or updated until loadResources
     * has rebuilt these from progress 10 up.
     */
    public final void dispose() {
        pitch.release();
        pitch = null;

        messageFont = null;
        versusImage = null;

        match = null;

        Runtime runtime = Runtime.getRuntime();
        runtime.gc();

        Utils.sleep( 100 );

        runtime.gc();
    }

    public final void loadResources() {
        // Runs on every call, so held keys never carry across loading steps.
        clearKeys();

        // Each call does the one step matching menu.progress (10 to 90) and calls
        // menu.addProgress(10); any other value does nothing. The steps rely on their order: step
        // 20 needs the pitch from step 10, and step 80 needs randomKit from step 30.
        if( menu.progress == 10 ) {
            pitch = new TiledBackdrop( 45, 48, 4, 4 );
            pitch.initBuffer( Utils.loadImage( "trawa.png" ), 270, 360, 4, 4, 14, 17 );
            menu.addProgress( 10 );
        }
        else if( menu.progress == 20 ) {
            Image[] leftImages = new Image[2];
            Image[] rightImages = new Image[2];
            Image[] topImages = new Image[2];

            String imagePrefix;
            // Only index 0 is loaded, so each two-slot array reaches setImages with index 1 null.
            for( int i = 0; i < 1; i++ ) {
                imagePrefix = i + "_";

                leftImages[i] = Utils.loadImage( new StringBuffer().append( "bandy/" ).append( imagePrefix ).append( "l.png" ).toString() );
                rightImages[i] = Utils.loadImage( new StringBuffer().append( "bandy/" ).append( imagePrefix ).append( "r.png" ).toString() );
                topImages[i] = Utils.loadImage( new StringBuffer().append( "bandy/" ).append( imagePrefix ).append( "t.png" ).toString() );
            }

            pitch.setImages( Utils.loadImage( "bramka_up.png" ), Utils.loadImage( "bramka_down.png" ), Utils.loadImage( "bramka_down_cien.png" ), leftImages, rightImages, topImages );
            menu.addProgress( 10 );
        }
        else if( menu.progress == 30 ) {
            randomKit = util.nextRandom( 3 );

            phase = 1;
            showingVersus = true;

            versusImage = Utils.loadImage( "vs.png" );
            homeFlagY = 147;
            awayFlagY = 147;

            // Centres the VS image vertically in the 26 px bar that starts at y 140.
            versusY = 140 + ( 26 - versusImage.getHeight() >> 1 );
            menu.addProgress( 10 );
        }
        else if( menu.progress == 40 ) {
            // The big score digits and the small clock digits share digitChars but take
            // digitHeights and digitWidths respectively.
            scoreDigits = new TextBox( GameTables.digitChars, GameTables.digitHeights, (byte)10, Utils.loadImage( "digitsBig.png" ) );
            clockDigits = new TextBox( GameTables.digitChars, GameTables.digitWidths, (byte)7, Utils.loadImage( "digitsSmall.png" ) );

            // The message box 8,8,116,160 matches the rounded panel that paintFrame draws under
            // it.
            messageFont = new TextBox( 8, 8, 116, 160, 0, 0, 0, 0, 0 );
            messageFont.setFontData( GameTables.charCodes, GameTables.charHeights, (byte)10, Utils.loadImage( "fontBig.png" ) );
            messageFont.topPadding = 40;
            messageFont.toggleBackground();

            menu.addProgress( 10 );
        }
        else if( menu.progress == 50 ) {
            bannerImage = Utils.loadImage( "rong.png" );

            // Centred horizontally with the same (132 - w) >> 1 precedence as elsewhere, 4 px from
            // the top.
            bannerX = 132 - bannerImage.getWidth() >> 1;
            bannerY = 4;

            menu.addProgress( 10 );
        }
        else if( menu.progress == 60 ) {
            eventImages = new Image[3];
            eventImages[0] = Utils.loadImage( "t_goal.png" );
            eventImages[1] = Utils.loadImage( "t_foul.png" );
            eventImages[2] = Utils.loadImage( "t_penalty.png" );

            eventType = 15;
            menu.addProgress( 10 );
        }
        else if( menu.progress == 70 ) {
            // Fresh match state: 0:0, clock 00:00, and the half-time stop armed again.
            homeGoals = 0;
            awayGoals = 0;
            minutes = 0;
            seconds = 0;
            clockText = "00:00";
            halfTimeEnded = false;

            menu.addProgress( 10 );
        }
        else if( menu.progress == 80 ) {
            Utils.loadImage( "strzalki.png" );

            markYellow = Utils.loadImage( "circle_mark_y.png" );
            markRed = Utils.loadImage( "circle_mark_r.png" );

            // Needs randomKit from step 30 for the kit image; builds the first-half match.
            createMatch( false );
            menu.addProgress( 10 );
        }
        else if( menu.progress == 90 ) {
            // Last step: resume() sets resumeTime, which also starts the VS banner's delay and the
            // 3000 ms pitch animation timer.
            resume();
            lastAnimTime = resumeTime;
            menu.addProgress( 10 );
        }
    }

    /**
     * Visibility is saved only if it was on. A running match drops back to menu state 8, as with
     * key -4, so showing the canvas again shows the menu rather than resuming play.
     */
    public final void hideNotify() {
        if( visible ) {
            visible = false;
            pausedByHide = true;
        }

        if( screenState == 1 ) {
            screenState = 2;
            menu.screenState = 8;
        }
    }

    public final void showNotify() {
        if( pausedByHide ) {
            visible = true;
            pausedByHide = false;
            repaint();
        }
    }

    private void updateClock() {
        // The once-a-second work runs only after more than 1000 ms, so an event set with setEvent
        // is cleared 2 to about 3 s later. The pitch animation steps at most once per second, and
        // only after 3000 ms.
        if( now - lastSecondTick > 1000 ) {
            lastSecondTick = now;

            if( eventType != 15 && now - eventStartTime > 2000 ) setEvent( (byte)15 );

            if( now - lastAnimTime > 3000 ) {
                pitch.advanceAnimation();
                lastAnimTime = now;
            }
        }

        if( timerStopped ) return;

        // One game second passes per tick of more than 55 ms. run's passes are at least 65 ms
        // apart, so normally each updateGame call adds one second, and 90 minutes take 5400 calls.
        if( now - lastClockTick > 55 ) {
            lastClockTick = now;
            seconds++;

            if( seconds > 59 ) {
                minutes++;
                seconds = 0;
            }

            // Builds MM:SS with zero padding; for example 5 minutes 7 seconds gives 05:07.
            if( minutes < 10 ) {
                clockText = new StringBuffer().append( "0" ).append( Integer.toString( minutes ) ).toString();
            } else {
                clockText = Integer.toString( minutes );
            }

            clockText = new StringBuffer().append( clockText ).append( ":" ).toString();

            if( seconds < 10 ) {
                clockText = new StringBuffer().append( clockText ).append( "0" ).append( Integer.toString( seconds ) ).toString();
            } else {
                clockText = new StringBuffer().append( clockText ).append( Integer.toString( seconds ) ).toString();
            }

            // The first tick to reach 45:01 stops the clock, rolls the counters back to 45:00 and
            // shows popup 10, whose setup sets halfTimeEnded so this fires once.
            if( !halfTimeEnded && 45 == minutes && 0 < seconds ) {
                timerStopped = true;
                minutes = 45;
                seconds = 0;
                setPopup( 10 );
                return;
            }

            // At 90:01 the clock stops at 90:00; a home win shows popup 6, and a draw or a home
            // loss shows popup 9.
            if( 90 == minutes && 0 < seconds ) {
                timerStopped = true;
                minutes = 90;
                seconds = 0;

                if( homeGoals > awayGoals ) {
                    setPopup( 6 );
                    return;
                }

                setPopup( 9 );
            }
        }
    }

    /**
     * Shows the overlay at once with a full blink period and stamps its start from now, which
     * updateGame sets each frame.
     */
    public final void setEvent( byte type ) {
        eventType = type;
        eventStartTime = now;
        blinkOn = true;
        blinkCounter = blinkInterval;
    }

    public final void resume() {
        // Touches only visibility, the clock flag and resumeTime; it does not change screenState.
        visible = true;
        resumeTime = System.currentTimeMillis();
        timerStopped = false;
    }

    private void paintPopup( Graphics gfx ) {
        String scoreStr;

        switch( popupType ) {
            case 5:
            case 8:
                paintFrame( gfx );
                gfx.setClip( 0, 0, 132, 176 );

                // Icons run right from x 85, spaced by the miss icon's width plus 3 px; with a 10
                // px icon they sit at 85, 98 and 111.
                for( int i = 0; i < shotCount; i++ ) {
                    if( shotResults[i] ) {
                        gfx.drawImage( hitIcon, 85 + i * ( missIcon.getWidth() + 3 ), 8, Graphics.TOP | Graphics.LEFT );
                    } else {
                        gfx.drawImage( missIcon, 85 + i * ( missIcon.getWidth() + 3 ), 8, Graphics.TOP | Graphics.LEFT );
                    }
                }

                scoreDigits.drawSpacedText( gfx, 5, 5, Integer.toString( shootoutScore ), 0 );
                break;
            case 6:
            case 7:
            case 9:
                paintFrame( gfx );
                break;
            case 10:
                gfx.setClip( 0, 0, 132, 176 );
                gfx.setColor( 0xFFFFFF );
                gfx.fillRect( 0, 139, 132, 28 );
                gfx.setColor( 0x6E6F73 );
                gfx.fillRect( 0, 140, 132, 26 );
                gfx.drawImage( menu.buttonImage, 105, 169, Graphics.TOP | Graphics.LEFT );

                scoreStr = new StringBuffer().append( Integer.toString( homeGoals ) ).append( ":" ).append( Integer.toString( awayGoals ) ).toString();
                // The half-time score is centred where the VS image sat, at versusY.
                scoreDigits.drawSpacedText( gfx, 132 - scoreDigits.measureWidth( scoreStr ) >> 1, versusY, scoreStr, 0 );

                int drawX = ( 132 - versusImage.getWidth() >> 1 ) - 28;
                menu.drawCell( gfx, drawX, homeFlagY, 2 );

                drawX -= 2 + messageFont.measureWidth( GameMenu.COUNTRY_CODES[2] );
                menu.mainFont.drawSpacedText( gfx, drawX, homeFlagY + 2, GameMenu.COUNTRY_CODES[2], 0 );

                drawX = ( 132 - versusImage.getWidth() >> 1 ) + versusImage.getWidth() + 14;
                menu.drawCell( gfx, drawX, awayFlagY, menu.selectedCountry );

                menu.mainFont.drawSpacedText( gfx, drawX + 14 + 2, homeFlagY + 2, GameMenu.COUNTRY_CODES[menu.selectedCountry], 0 );
                break;
            case 12:
                // An 88 px box at x 22 leaves 22 px on each side of the 132 px screen.
                menu.drawConfirmBox( gfx, 22, 70, 88, 35 );
                break;
        }
    }

    /**
     * Prepares the chosen popup's content and always ends in screenState 20; types without a case
     * only switch the state.
     */
    private void setPopup( int type ) {
        popupType = type;

        switch( popupType ) {
            case 6:
                // The win bonus is 3000 + 500 per home goal - 300 per away goal, floored at 0 and
                // stored as score; 3:1 gives 4200.
                shootoutScore = 3000;
                shootoutScore += homeGoals * 500;
                shootoutScore += -300 * awayGoals;

                if( shootoutScore < 0 ) shootoutScore = 0;

                score = shootoutScore;

                messageFont.setText( new StringBuffer().append( menu.texts[20] ).append( menu.texts[18] ).append( " " ).append( shootoutScore ).append( " #" ).append( menu.texts[19] ).append( " " ).append( score ).toString(), 0, 1, 1 );
                break;
            case 7:
                messageFont.setText( menu.texts[21], 0, 1, 1 );
                break;
            case 9:
                // Shows score as it stands; keyPressed zeroes it when this popup closes.
                messageFont.setText( new StringBuffer().append( menu.texts[22] ).append( menu.texts[19] ).append( " " ).append( score ).toString(), 0, 1, 1 );
                break;
            case 10:
                halfTimeEnded = true;
                break;
            case 12:
                menu.setupConfirmButtons();
                break;
        }

        screenState = 20;
    }

    private void paintFrame( Graphics gfx ) {
        gfx.setClip( 0, 0, 132, 176 );
        gfx.setColor( 0x6E6F73 );
        // A grey rounded panel with radius-20 corners and a white outline, with the message text
        // then centred over it.
        gfx.fillRoundRect( 8, 8, 116, 160, 20, 20 );

        gfx.setColor( 0xFFFFFF );
        gfx.drawRoundRect( 8, 8, 116, 160, 20, 20 );

        messageFont.paintCentered( gfx );
    }

    private void createMatch( boolean penaltyShootout ) {
        // Each call builds a new MatchEngine that replaces the old one, and loads its images from
        // the jar again, including p<randomKit>.png, for example p2.png for kit 2.
        match = new MatchEngine( this, penaltyShootout, true, 7, 450 + 90, 720, 45, 48, 232, 318, 132, 176,
                Utils.loadImage( "pilka.png" ), Utils.loadImage( "p.png" ), Utils.loadImage( new StringBuffer().append( "p" ).append( randomKit ).append( ".png" ).toString() ), null,
                Utils.loadImage( "b1f.png" ), Utils.loadImage( "b2f.png" ), Utils.loadImage( "x.png" ), null );
    }

    public final void clearKeys() {
        // Clears raw and direction flags alike; otherwise updateGame would rebuild a direction
        // from a leftover number-key flag.
        dirUpHeld = false;
        dirLeftHeld = false;
        key6Held = false;
        dirDownHeld = false;
        key2Held = false;
        dirRightHeld = false;
        key8Held = false;
        key4Held = false;
        fireHeld = false;
        key1Held = false;
        key3Held = false;
        key7Held = false;
        key9Held = false;
    }
    
}
