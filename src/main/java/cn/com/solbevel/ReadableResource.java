/*
 * Readable source of bytes, available whole through toBytes or as a stream from openStream, with
 * closeInput to end reading.
 */
package cn.com.solbevel;

import java.io.InputStream;
import java.io.Serializable;

public interface ReadableResource extends Serializable {
    byte[] toBytes();    //资源字节码

    InputStream openStream();  //输入流

    void closeInput();
}
