package cn.com.solbevel.util;

import java.io.ByteArrayOutputStream;

/**
 * HexCodec provides methods to convert binary data to and from hexadecimal
 * representation. Each byte is rendered as a pair of hexadecimal digits (0-9, a-f).
 */
public final class HexCodec
  {
  /**
   * A 256-entry table from character code to digit value, where -1 marks a non-hex character. Only
   * hexToInt reads it here.
   */
  private static final int[] hexValues;

  static
    {
    int[] temp = new int[256];
    for (int i=0; i<256; ++i)
      temp[i] = -1;
    temp['0'] = 0;
    temp['1'] = 1;
    temp['2'] = 2;
    temp['3'] = 3;
    temp['4'] = 4;
    temp['5'] = 5;
    temp['6'] = 6;
    temp['7'] = 7;
    temp['8'] = 8;
    temp['9'] = 9;
    temp['a'] = 10;
    temp['b'] = 11;
    temp['c'] = 12;
    temp['d'] = 13;
    temp['e'] = 14;
    temp['f'] = 15;
    temp['A'] = 10;
    temp['B'] = 11;
    temp['C'] = 12;
    temp['D'] = 13;
    temp['E'] = 14;
    temp['F'] = 15;
    hexValues = temp;
    }

  /**
   * Convert hexadecimal string to byte array.
   *
   * @param hex Hexadecimal string.
   *
   * @return Byte array.
   *
   * @exception IllegalArgumentException if non-hexadecimal characters exist or
   * the number of hexadecimal digits is odd.
   */

  public static byte[] hexToBytes(String hex)
    {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // An empty string gives an empty array. Each step consumes two characters; an odd count fails
    // when the last one has no partner.
    int i = 0;
    while (i < hex.length())
      {
      char c1 = hex.charAt(i++);
      if (i >= hex.length())
        throw new IllegalArgumentException("Odd number of hexadecimal digits");
      char c2 = hex.charAt(i++);

      byte result = 0;

      // The first digit is the high nibble. For "ff": 15 << 4 = 240, which casts to the byte -16;
      // adding 15 gives -1, which is 0xff.
      if (c1 >= '0' && c1 <= '9')
        result = (byte)(result + ((c1-'0') << 4));
      else if (c1 >= 'a' && c1 <= 'f')
        result = (byte)(result + ((c1-'a'+10) << 4));
      else if (c1 >= 'A' && c1 <= 'F')
        result = (byte)(result + ((c1-'A'+10) << 4));
      else
        throw new IllegalArgumentException("Bad hexadecimal digit");

      if (c2 >= '0' && c2 <= '9')
        result += c2-'0';
      else if (c2 >= 'a' && c2 <= 'f')
        result += c2-'a'+10;
      else if (c2 >= 'A' && c2 <= 'F')
        result += c2-'A'+10;
      else
        throw new IllegalArgumentException("Bad hexadecimal digit");

      // write keeps only the low eight bits of its argument.
      out.write(result);
      }

    return out.toByteArray();
    }

  /**
   * Convert byte array to hexadecimal string.
   *
   * @param bytes Byte array.
   * @return Hexadecimal string.
   */

  public static String bytesToHex(byte[] bytes)
    {
    StringBuffer sb = new StringBuffer(bytes.length * 2);
    for (int i=0; i<bytes.length; ++i)
      {
      // >> keeps the sign, so -1 >> 4 is -1; hexDigit masks it to 15 and prints 'f'. Output is
      // always lowercase.
      sb.append(hexDigit(bytes[i] >> 4));
      sb.append(hexDigit(bytes[i] & 0x0f));
      }
    return sb.toString();
    }

  /**
   * Interpret the first four UTF-8 encoded hexadecimal digits of
   * <code>data</code> as an integer.
   *
   * @param data UTF-8 encoded hexadecimal digits.
   *
   * @return Decoded value, or zero if <code>data</code> holds fewer than
   * four bytes.
   *
   * @exception IllegalArgumentException if byte value is not a valid UTF-8
   * representation of a hexadecimal digit.
   */

  public static int hexToInt(byte[] data)
    {
    // Only the first four bytes are read and anything after them is ignored. Fewer than four give
    // 0 with no error.
    if (data.length < 4)
      return 0;

    int result = 0;

    if (hexValues[data[0]] < 0)
      throw new IllegalArgumentException("Bad hexadecimal digit");
    // Digits are read most significant first: "1a2b" gives ((1*16+10)*16+2)*16+11 = 6699. The
    // result is always 0 to 65535.
    result = (result + hexValues[data[0]]) << 4;

    if (hexValues[data[1]] < 0)
      throw new IllegalArgumentException("Bad hexadecimal digit");
    result = (result + hexValues[data[1]]) << 4;

    if (hexValues[data[2]] < 0)
      throw new IllegalArgumentException("Bad hexadecimal digit");
    result = (result + hexValues[data[2]]) << 4;

    if (hexValues[data[3]] < 0)
      throw new IllegalArgumentException("Bad hexadecimal digit");
    result = result + hexValues[data[3]];

    return result;
    }

  /**
   * Only the low four bits are used, so callers may pass unmasked values.
   */
  private static char hexDigit(int b)
    {
    b = b & 0x0f;
    return (char)((b < 10) ? (b + '0') : (b - 10 + 'a'));
    }

  /**
   * Returns the shared table itself; writing into it changes hexToInt for every caller.
   */
  public static int[] getHexValues()
    {
    return hexValues;
    }

  }
