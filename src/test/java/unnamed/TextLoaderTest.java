/*
 * Checks TextLoader's line splitting and UTF-8 decoding, the behaviour of ResourceReader when a
 * file is missing, and that every language table holds 37 texts drawn only from the font's glyphs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TextLoaderTest {

    @Test
    public void linesComeBackInOrderWithTwoByteLetters() throws Exception {
        // Ñ and Ä each take two bytes in UTF-8, so this checks that multi-byte letters decode to
        // one char each.
        byte[] data = "ÑO\nÄ\nLAST".getBytes( "UTF-8" );
        String[] texts = TextLoader.load( new DataInputStream( new ByteArrayInputStream( data ) ), 3 );

        // 209 is the Unicode code point of Ñ. The 196 below is that of Ä.
        assertEquals( 209, texts[0].charAt( 0 ) );
        assertEquals( "O", texts[0].substring( 1 ) );
        assertEquals( 196, texts[1].charAt( 0 ) );
        assertEquals( 1, texts[1].length() );
        assertEquals( "LAST", texts[2] );
    }

    @Test
    public void aMissingTableGivesNoStream() {
        assertNull( new ResourceReader().openResource( "XX.dat" ) );
    }

    /**
     * TextBox draws only the fonts' glyphs, and a line break '#' follows a space, which ends the
     * line before it.
     */
    @Test
    public void everyTableHoldsAllItsTextsInTheFontsGlyphs() {
        // The '#' line break is added to the allowed characters because it is not one of the
        // font's character codes.
        String glyphs = "#";
        for( int i = 0; i < GameTables.charCodes.length; i++ ) glyphs += (char)GameTables.charCodes[i];

        String[] tables = { "ES.dat", "EN.dat", "DE.dat", "FR.dat" };
        for( int t = 0; t < tables.length; t++ ) {
            String[] texts = TextLoader.load( new ResourceReader().openResource( tables[t] ), 37 );

            // Text 36 is the last of the 37 that are read, so a non-null value shows the table is
            // not short.
            assertNotNull( tables[t], texts[36] );
            for( int i = 0; i < texts.length; i++ ) {
                for( int c = 0; c < texts[i].length(); c++ ) {
                    char ch = texts[i].charAt( c );
                    assertTrue( tables[t] + " " + i + " " + ch, glyphs.indexOf( ch ) >= 0 );
                    assertTrue( tables[t] + " " + i, ch != '#' || texts[i].charAt( c - 1 ) == ' ' );
                }
            }
        }
    }

}
