/*
 * Reads a ZipIndex from a stream with standard Java serialization and closes the stream
 * afterwards.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class IndexReader {
    // Returns null when the stream cannot be read as an index
    public static ZipIndex readIndex(InputStream inStream) {
        ObjectInputStream oin = null;
        try {
            oin = new ObjectInputStream(inStream);
            // The object must be an XrefIndex; any other class raises ClassCastException, which
            // the catch below turns into null.
            XrefIndex read = (XrefIndex) oin.readObject();
            return read;
        } catch (Exception e) {
            return null;
        }finally{
            // Closing the ObjectInputStream also closes inStream; a failure while closing is
            // ignored.
            try {
                if(oin!=null)
                    oin.close();
            } catch (IOException e) {
            }
        }
    }
}
