package unnamed;

import java.io.DataInputStream;

public final class ResourceReader {

    /**
     * Opens a resource by path relative to the jar root, e.g. "a.png" opens "/a.png"; null if the
     * stream cannot be built.
     */
    public final DataInputStream openResource(String path) {
        try {
            DataInputStream stream = new DataInputStream( this.getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( path ).toString() ) );
            return stream;
        } catch( Exception ex ) {
            return null;
        }
    }

}
