package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The text panel's wrapping, scrolling and scrollbar, in the small font the menus use.
 */
public class TextBoxTest {

    @BeforeClass
    public static void startThePhone() {
        // The emulator must be running for Image and for loading fontSmall.png.
        Phone.start();
    }

    private static TextBox box( int width, int height, int scrollbarWidth ) {
        TextBox box = new TextBox( 0, 0, width, height, 0, 0, 0, 0, scrollbarWidth );
        box.setFontData( GameTables.charCodes, GameTables.charWidths, (byte)7, Utils.loadImage( "fontSmall.png" ) );
        return box;
    }

    private static int pixel( Image image, int x, int y ) {
        int[] rgb = new int[1];
        image.getRGB( rgb, 0, 1, x, y, 1, 1 );
        // The mask drops the alpha byte, so only the colour is compared.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aLineBreakEndsTheLineAfterAWordOrASpace() {
        TextBox box = box( 88, 35, 0 );
        // '#' breaks the line. The space before the last '#' is dropped with it.
        box.setText( "AB CD#EF GH #IJ", 0, 1, 1 );

        assertArrayEquals( new String[] { "AB CD", "EF GH", "IJ" }, (String[])Phone.get( box, "lines" ) );
    }

    /**
     * A text shorter than the box does not scroll, and a step of 0 lines scrolls nothing.
     */
    @Test
    public void scrollingStaysInsideTheText() {
        TextBox box = box( 88, 20, 0 );
        box.setText( "AB", 0, 1, 1 );
        box.scrollDown();
        assertEquals( 0, Phone.get( box, "scrollOffset" ) );
        box.paint( Image.createImage( 88, 20 ).getGraphics() );

        // The last argument is the scroll step. With 0, a longer text still stays at offset 0.
        box.setText( "AB AB AB AB AB AB AB AB AB AB AB AB", 0, 1, 0 );
        box.scrollDown();
        assertEquals( 0, Phone.get( box, "scrollOffset" ) );
    }

    /**
     * The track runs down the box, with an arrow square at each end; scrolled to the end, the
     * thumb stops just above the bottom arrow.
     */
    @Test
    public void theScrollbarSpansTheBox() {
        TextBox box = box( 40, 40, 8 );
        box.setText( "AB AB AB AB AB AB AB AB AB AB", 0, 1, 1 );
        // 20 steps are more than this text needs, so the box ends at its last scroll position.
        for( int i = 0; i < 20; i++ ) box.scrollDown();
        Image image = Image.createImage( 40, 40 );
        box.paint( image.getGraphics() );

        // The 8-column bar fills columns 32 to 39. Its arrow squares cover rows 0 to 7 and 32 to
        // 39.
        assertEquals( 0x111111, pixel( image, 32, 20 ) );
        assertEquals( 0xFF6600, pixel( image, 34, 2 ) );
        assertEquals( 0xFF6600, pixel( image, 34, 37 ) );
        // Scrolled to the end, the thumb's last row is 31, just above the bottom arrow.
        assertEquals( 0xFF6600, pixel( image, 34, 31 ) );
        assertEquals( 0x111111, pixel( image, 34, 32 ) );
    }

}
