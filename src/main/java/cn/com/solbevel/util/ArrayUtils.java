package cn.com.solbevel.util;

/**
 * These arrays have length zero, so they can be shared across callers without copying.
 */
public class ArrayUtils {
	
	  /** An empty immutable {@code char} array. */
	  public static final char[] EMPTY_CHARS = {};
	  
	  /** An empty immutable {@code boolean} array. */
	  public static final boolean[] EMPTY_BOOLEANS = {};

	  /** An empty immutable {@code byte} array. */
	  public static final byte[] EMPTY_BYTES = {};

	  /** An empty immutable {@code short} array. */
	  public static final short[] EMPTY_SHORTS = {};

	  /** An empty immutable {@code int} array. */
	  public static final int[] EMPTY_INTS = {};

	  /** An empty immutable {@code long} array. */
	  public static final long[] EMPTY_LONGS = {};

	  /** An empty immutable {@code float} array. */
	  public static final float[] EMPTY_FLOATS = {};

	  /** An empty immutable {@code double} array. */
	  public static final double[] EMPTY_DOUBLES = {};

	  /** An empty immutable {@code Object} array. */
	  public static final Object[] EMPTY_OBJECTS = {};

	  
		/**
	   * Find the index of the first occurrence of the given object in the array,
	   * using the {@code equals(Object)} method.
	   * 
	   * @param array an array of objects to search in.
	   * @param object an object to search for.
	   * @return the first index of the object in the array, or -1 if it was not found.
	   */
	  public static int indexOf(Object[] array, Object object) {
	    // A null array throws NullPointerException.
	    for(int index = 0; index < array.length; ++index) {
	      final Object element = array[index];
	      // A null search value matches a null element. equals is called on the search value, so
	      // null elements never throw.
	      if (object == null ? element == null : object.equals(element))
	      {
	        return index;
	      }
	    }

	    return -1;
	  }

	  /**
	   * Find the index of the first occurrence of the given object in the array,
	   * comparing using reference identity.
	   * 
	   * @param array an array of objects to search in.
	   * @param object an object to search for.
	   * @return the first index of the object in the array, or -1 if it was not found.
	   */
	  public static int indexOfIdentity(Object[] array, Object object) {
	    for(int index = 0; index < array.length; ++index) {
	      final Object element = array[index];
	      // An equal but distinct object is not matched.
	      if (element == object) return index;
	    }

	    return -1;
	  }

	  /**
	   * Find the index of the first occurrence of the given object in the array,
	   * comparing using the {@code ==} operator.
	   * 
	   * @param array an array to search in.
	   * @param object an object to search for.
	   * @return the first index of the object in the array, or -1 if it was not found.
	   */
	  public static int indexOf(byte[] array, byte object) {
	    for(int index = 0; index < array.length; ++index) {
	      final byte element = array[index];
	      if (element == object) return index;
	    }

	    return -1;
	  }
}
