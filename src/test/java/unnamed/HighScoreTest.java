/*
 * Drives the high-score screens through the running canvas and checks them against HighScoreTable
 * read back from the record stores. The methods run in name order because they share one canvas
 * and the stored "hs" table, while c works on its own "rules" table. GameTables supplies the
 * default playerNames and playerValues.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class HighScoreTest implements GameTables {

    private static MatchCanvas canvas;

    @BeforeClass
    public static void startAtTheMainMenu() {
        canvas = startAtMainMenu( 1 );
    }

    private static void assertRow( HighScoreTable table, int row, String name, int score ) {
        assertEquals( name, table.nameAt( row ) );
        assertEquals( score, table.scoreAt( row ) );
    }

    @Test
    public void a_theScreenShowsTheDefaultsWhereNothingIsStored() {
        choose( canvas, 2, 6 );

        HighScoreTable shown = (HighScoreTable)get( canvas.menu, "highScores" );
        for( int i = 0; i < 10; i++ ) assertRow( shown, i, playerNames[i], playerValues[i] );
        // editingSlot holds the rank being named in b, and -1 when the table is only viewed.
        assertEquals( -1, get( canvas.menu, "editingSlot" ) );

        press( canvas, BACK );
        waitForMenu( canvas, 9 );
    }

    @Test
    public void b_aWinningScoreIsEnteredAtItsRank() {
        startMatch( canvas );
        canvas.homeGoals = 17;
        canvas.awayGoals = 0;
        setClock( canvas, 89, 58 );
        waitFor( "the full-time popup", 5000, () -> canvas.screenState == 20 );
        // 17 to 0 scores 3000 + 8500 = 11500, equal to the default top row; findSlot puts an equal
        // score below it, so the rank is 1 while the defaults stand.
        assertEquals( 3000 + 500 * canvas.homeGoals - 300 * canvas.awayGoals, canvas.score );
        int score = canvas.score;
        HighScoreTable saved = new HighScoreTable( "hs", 10 );
        saved.load();
        int rank = saved.findSlot( score );

        press( canvas, FIRE );
        waitForMenu( canvas, 6 );
        assertEquals( rank, get( canvas.menu, "editingSlot" ) );

        int[] keys = { UP, DOWN, DOWN, Canvas.KEY_NUM6, LEFT, LEFT, DOWN };
        for( int i = 0; i < keys.length; i++ ) press( canvas, keys[i] );
        assertEquals( "CAAAAA", new String( (char[])get( canvas.menu, "nameChars" ) ) );
        press( canvas, UP );
        for( int i = 0; i < 8; i++ ) press( canvas, Canvas.KEY_NUM6 );
        press( canvas, UP );
        assertEquals( "BAAAA ", new String( (char[])get( canvas.menu, "nameChars" ) ) );

        press( canvas, FIRE );
        // The reload shows the entry stored at its rank, the row it displaced one lower, and old
        // row 8 now last because the old last row is dropped.
        saved.load();
        assertRow( saved, rank, "BAAAA ", score );
        assertRow( saved, rank + 1, playerNames[rank], playerValues[rank] );
        assertRow( saved, 9, playerNames[8], playerValues[8] );
    }

    @Test
    public void c_slotsGoBelowEqualScoresAndTheLastRowDrops() {
        HighScoreTable table = new HighScoreTable( "rules", 10 );
        table.load();
        assertRow( table, 0, "CHRIS", 11500 );

        // findSlot wants a strictly lower row, so 11500 goes to row 1 under CHRIS; -1 for 8500
        // means no default row is below it.
        assertEquals( 0, table.findSlot( 11501 ) );
        assertEquals( 1, table.findSlot( 11500 ) );
        assertEquals( -1, table.findSlot( 8500 ) );
        assertEquals( -1, table.findSlot( 0 ) );

        // Slot 8 moves ISAAC from row 8 to row 9 and drops the old row 9.
        table.saveEntry( "ZED", 9500 );
        assertRow( table, 8, "ZED", 9500 );
        assertRow( table, 9, "ISAAC", 9000 );

        HighScoreTable reloaded = new HighScoreTable( "rules", 10 );
        reloaded.load();
        assertRow( reloaded, 8, "ZED", 9500 );
        assertRow( reloaded, 9, "ISAAC", 9000 );
    }

}
