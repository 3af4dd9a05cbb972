/*
 * Output side of a resource: openOutput gives the stream, while flush and close finish writing.
 */
package cn.com.solbevel;

import java.io.OutputStream;
import java.io.Serializable;

/**
 * 输出抽象
 */
public interface WritableResource extends Serializable {
    OutputStream openOutput();  //输出流

    void close();       //关闭

    void flush();
}
