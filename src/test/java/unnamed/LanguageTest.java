/*
 * Walks the first-start language menu (screen 243), checks that the choice is stored in the
 * "streetoptions" record store and used for later texts, and that a second canvas on the same
 * MIDlet skips the menu. The methods run in name order and share one canvas, so each leaves it at
 * the main menu (screen 9) for the next.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class LanguageTest {

    private static MatchCanvas canvas;

    @BeforeClass
    public static void startAtTheLanguageMenu() {
        canvas = start();
        waitForMenu( canvas, 243 );
    }

    private static int language() {
        return ( (Integer)get( canvas.menu, "languageIndex" ) ).intValue();
    }

    private static String prompt() {
        return String.join( " ", (String[])get( canvas.menu.mainFont, "lines" ) );
    }

    /**
     * DOWN scrolls the text by its step, and UP back to the top.
     */
    private static void assertScrollsBy( int step ) {
        press( canvas, DOWN );
        assertEquals( step, get( canvas.menu.mainFont, "scrollOffset" ) );
        press( canvas, UP );
        assertEquals( 0, get( canvas.menu.mainFont, "scrollOffset" ) );
    }

    @Test
    public void a_theChosenLanguageIsStoredAndLabelsTheMenus() throws Exception {
        int[] keys = { UP, DOWN, DOWN, DOWN };
        // UP from the first language wraps to index 3, and DOWN then steps 0, 1, 2; each move
        // redraws the prompt in that language.
        int[] expected = { 3, 0, 1, 2 };

        for( int i = 0; i < keys.length; i++ ) {
            press( canvas, keys[i] );
            assertEquals( expected[i], language() );
            assertEquals( GameMenu.LANGUAGE_PROMPTS[expected[i]], prompt() );
        }

        press( canvas, FIRE );
        assertEquals( 15, canvas.menu.screenState );

        RecordStore store = RecordStore.openRecordStore( "streetoptions", false );
        // The index is stored as a UTF string, so language 2 is saved as "2".
        assertEquals( "2", new DataInputStream( new ByteArrayInputStream( store.enumerateRecords( null, null, false ).nextRecord() ) ).readUTF() );
        store.closeRecordStore();

        waitForMenu( canvas, 9 );
        assertEquals( "SPIELEN", ( (String[])get( canvas.menu, "menuLabels" ) )[0] );
    }

    @Test
    public void b_helpScrollsAndOptionsReopenTheLanguageMenu() {
        choose( canvas, 1, 5 );
        press( canvas, FIRE );
        waitForMenu( canvas, 3 );

        // Help moves 10 per DOWN, where About, in c, moves 1.
        assertScrollsBy( 10 );

        press( canvas, BACK );
        assertEquals( 5, canvas.menu.screenState );
        press( canvas, DOWN );
        // On screen 5 the second entry reopens the language menu, and FIRE there keeps index 2.
        press( canvas, FIRE );
        assertEquals( 243, canvas.menu.screenState );

        press( canvas, FIRE );
        waitForMenu( canvas, 9 );
    }

    @Test
    public void c_aboutScrollsAndBackReturnsToTheMainMenu() {
        choose( canvas, 3, 4 );

        assertScrollsBy( 1 );

        press( canvas, BACK );
        assertEquals( 9, canvas.menu.screenState );
    }

    @Test
    public void d_aStoredLanguageSkipsTheLanguageMenuAtTheNextStart() {
        // A new canvas on the same MIDlet reads the stored language, so its title screen (15)
        // already carries SPIELEN and it reaches the main menu without screen 243.
        MatchCanvas next = new MatchCanvas( canvas.midlet );

        waitFor( "the title screen", 10000, () -> next.menu.screenState == 15 );
        assertEquals( "SPIELEN", next.menu.texts[1] );
        waitFor( "the main menu", 15000, () -> next.menu.screenState == 9 );
    }

}
