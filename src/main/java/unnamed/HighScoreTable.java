package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The high-score table, largest score first, kept in a record store as one record.
 */
public final class HighScoreTable implements GameTables {

    private String storeName;
    private String[] names;
    private int[] scores;

    public HighScoreTable( String storeName, int size ) {
        this.storeName = storeName;
        names = new String[size];
        scores = new int[size];
    }

    /**
     * Reads the table from the store; a missing or unreadable store gives the default table.
     */
    public final void load() {
        try {
            // Opening with false throws where the store doesn't exist. That and an empty store,
            // where nextRecord throws, both fall to the defaults below.
            RecordStore rs = RecordStore.openRecordStore( storeName, false );
            RecordEnumeration re = rs.enumerateRecords( null, null, false );
            DataInputStream is = new DataInputStream( new ByteArrayInputStream( re.nextRecord() ) );
            // Parsing reads from the byte array already returned, so the store can close first.
            rs.closeRecordStore();

            for( int i = 0; i < names.length; i++ ) {
                names[i] = is.readUTF();
                scores[i] = is.readInt();
            }
        } catch( Exception ex ) {
            // Any failure, even partway through the rows, resets every row. playerNames and
            // playerValues need at least as many entries as the table.
            for( int i = 0; i < names.length; i++ ) {
                names[i] = playerNames[i];
                scores[i] = playerValues[i];
            }
        }
    }

    public final String nameAt( int i ) {
        return names[i];
    }

    public final int scoreAt( int i ) {
        return scores[i];
    }

    /**
     * The first row whose score is lower than score, or -1 where there is none.
     */
    public final int findSlot( int score ) {
        // The comparison is strict, so a score equal to a stored one ranks below it.
        for( int i = 0; i < scores.length; i++ ) {
            if( scores[i] < score ) return i;
        }

        return -1;
    }

    /**
     * Puts the entry at its rank, moves the lower rows down and drops the last, then writes the
     * whole table over every record in the store.
     */
    public final void saveEntry( String name, int score ) {
        int slot = findSlot( score );

        // A score too low for the table changes nothing and writes nothing.
        if( slot < 0 ) return;

        // Copying runs bottom-up so each row moves before it is overwritten. The old last row
        // falls off.
        for( int i = names.length - 1; i > slot; i-- ) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }

        names[slot] = name;
        scores[slot] = score;

        try {
            RecordStore rs = RecordStore.openRecordStore( storeName, true );
            RecordEnumeration re = rs.enumerateRecords( null, null, false );

            while( re.hasNextElement() ) rs.deleteRecord( re.nextRecordId() );

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( baos );

            // The row order, name then score, must match what load reads.
            for( int i = 0; i < names.length; i++ ) {
                dos.writeUTF( names[i] );
                dos.writeInt( scores[i] );
            }

            byte[] data = baos.toByteArray();
            rs.addRecord( data, 0, data.length );
            dos.close();
            rs.closeRecordStore();
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

}
