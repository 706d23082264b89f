package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceReader {

    /**
     * Opens a resource by path relative to the jar root, e.g. "a.png" opens "/a.png"; null if the
     * resource is missing or the stream cannot be built.
     */
    public final DataInputStream openResource(String path) {
        try {
            InputStream in = this.getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( path ).toString() );
            if( in == null ) return null;
            return new DataInputStream( in );
        } catch( Exception ex ) {
            return null;
        }
    }

}
