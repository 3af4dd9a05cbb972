/*
 * Marks a zip index as serializable and fixes the format number that is written first.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * The serialized cross-reference index that IndexReader reads back. Its entries write VERSION
 * first in their stream, and the only format they name is 1.
 */
public interface XrefIndex extends ZipIndex, Serializable {

    int VERSION = 1;
}
