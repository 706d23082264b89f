/*
 * Starts the program and checks that the splash, menu screen 13, stays for more than three seconds
 * before the language menu, screen 243, appears.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void theSplashLeadsToTheLanguageMenuWhenNoLanguageIsStored() {
        MatchCanvas canvas = Phone.start();
        long shown = System.currentTimeMillis();

        assertEquals( 13, canvas.menu.screenState );
        Phone.waitForMenu( canvas, 243 );
        assertTrue( System.currentTimeMillis() - shown > 3000 );
    }

}
