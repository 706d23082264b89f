package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a text table: one UTF-8 text a line, '\n' ending each line and the end of the stream the
 * last.
 */
public final class TextLoader {

    public static String[] load( DataInputStream in, int count ) {
        String[] texts = new String[count];

        try {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int i = 0;
            int b;

            while( i < count ) {
                b = in.read();

                // The end of the stream ends the last text even without '\n'. Bytes after the
                // count-th text are left unread.
                if( b == -1 || b == '\n' ) {
                    // Decoding a whole line keeps multi-byte UTF-8 characters intact. Texts past a
                    // short stream or an IOException stay null.
                    texts[i++] = new String( line.toByteArray(), "UTF-8" );
                    line.reset();

                    if( b == -1 ) break;
                } else {
                    line.write( b );
                }
            }

            in.close();
        } catch( IOException ex ) {
            System.out.println( "ERROR: TextLoader.load" );
        }

        return texts;
    }

}
