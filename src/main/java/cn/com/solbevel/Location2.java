/*
 * A read-only view of an indexed source position: offsets, line, column, file name and covered
 * text; implementations are comparable and serializable.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * A place in a source file as the cross-reference index stores it: offsets, line and column.
 */
public interface Location2 extends Comparable, Serializable {

    int getStartOffset();

    int getEndOffset();

    int getLine();

    int getColumn();

    String getFileName();

    String getSourceText();
}
