/*
 * Static helpers for bytes and bits: hex encoding, little-endian int to bytes, big-endian long
 * read and write, spreadsheet-style column names, an ELF hash, single-bit set and test, set-bit
 * counting, power-of-two tests and clamping. The only shared data are two lookup tables and two
 * constants. highestBitIndex depends on BIT_COUNT_TABLE, which the static block fills when the
 * class loads, before any method can run.
 */
package cn.com.solbevel.util;

public class NumberUtils
{
    /**
     * 十六进制字符表.
     */
    private static char[] HEX_DIGITS =
    {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * For each byte value 0 to 255, holds the bit index that highestBitIndex reads. The array is
     * sized with a literal rather than TABLE_SIZE, and the static block checks the two against
     * each other.
     */
    private static final int[] BIT_COUNT_TABLE = new int[256];
    
    /**
     * Used only in the static block's error message.
     */
    private static final int BITS_PER_BYTE = 8;
    
    /**
     * Bounds the remainder highestBitIndex may look up, and is the length the static block expects
     * of BIT_COUNT_TABLE.
     */
    private static final int TABLE_SIZE = 256;

    /**
     * Private so that other classes cannot create instances of this all-static class.
     */
    private NumberUtils()
    {
    }
    
    /**
     * 将字节转换为16进制的字符串.
     *
     * @param data the byte array
     *
     * @return string hex
     */
    public static String toHex(final byte[] data)
    {
        // Two characters per byte, so an empty array gives an empty string; a null array throws
        // NullPointerException at data.length.
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            byte b = data[i];
            // The mask drops the sign bits that a negative byte brings: byte 0xC4 (-60) gives (b
            // >> 4) & 0xF = 12 and b & 0xF = 4, so it prints "c4".
            result[i * 2] = HEX_DIGITS[(b >> 4) & 0xF];
            result[(i * 2) + 1] = HEX_DIGITS[b & 0xF];
        }
        return String.valueOf(result);
    }
    
    /**
     * 将 int 转换为字节数组, 按小 端 顺序.
     *
     * @param value the value
     *
     * @return byte [ ]
     */
    public static byte[] toBytes(final int value)
    {
        // Least significant byte first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}, and -1 gives
        // four bytes of -1.
        return new byte[]
        {
            (byte)((value) & 0xFF),
            (byte)((value >> 8) & 0xFF),
            (byte)((value >> 16) & 0xFF),
            (byte)((value >> 24) & 0xFF)
        };
    }
    
    /**
     * 将列的索引转换为excel格式.
     *
     * @param index , 列索引
     *
     * @return excel格式的列名
     */
    public static String toColumnName(final int index)
    {
        // Index 0 gives "A" and 25 gives "Z". Larger values recurse on index / 26 - 1 for the
        // leading letters, then append the letter for index % 26.
        if (index < 26)
        {
            return String.valueOf((char)('A' + index));
        }
        else
        {
            // 26 gives toColumnName(0) + "A" = "AA", 701 gives toColumnName(25) + "Z" = "ZZ", and
            // 702 gives toColumnName(26) + "A" = "AAA". The - 1 makes the leading letters
            // one-based, so "AA" directly follows "Z".
            return toColumnName((index / 26) - 1) + (char)('A' + (index % 26));
        }
    }
    
    /**
     * ELF hash 算法.
     *
     * @param data   输入的 byte[]
     * @param offset 起始位置
     * @param end    结束位置 (不含)
     *
     * @return hash
     */
    public static long elfHash(final byte[] data, final int offset,
                               final int end)
    {
        // If offset >= end the loop body never runs and the result is 0.
        long hash = 0;
        long x;
        for (int i = offset; i < end; i++)
        {
            // Each byte is added as a signed Java byte, so values 0x80 to 0xFF contribute -128 to
            // -1 rather than 128 to 255.
            hash = (hash << 4) + data[i];
            // When bits 28 to 31 are nonzero they are folded back: x >> 24 moves them onto bits 4
            // to 7 for the XOR, and &= ~x then clears those four bits.
            if ((x = (hash & 0xF0000000L)) != 0)
            {
                hash ^= (x >> 24);
                hash &= (~x);
            }
        }
        // Keeping the low 31 bits makes the result lie in 0 to 0x7FFFFFFF. For bytes {1, 2} the
        // hash is 1, then (1 << 4) + 2 = 18, with no fold, so the result is 18.
        return hash & 0x7FFFFFFF;
    }
    
    /**
     * Java uses only the low five bits of an int shift count, so bitIndex 32 acts as 0. For 10
     * (1010), setting bit 0 gives 11 and clearing bit 1 gives 8.
     */
    public static int setBit(final int data, final int bitIndex,
                             final boolean value)
    {
        int mask = 1 << bitIndex;
        if (value)
        {
            return data | mask;
        }
        else
        {
            return data & ~mask;
        }
    }
    
    /**
     * The same five-bit shift rule applies, so bitIndex 33 tests bit 1. For 10 (1010), bit 1 is
     * true and bit 0 is false.
     */
    public static boolean testBit(final int data, final int bitIndex)
    {
        int mask = 1 << bitIndex;
        if ((data & mask) != 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the zero-based index of the highest set bit, or -1 for 0 through table entry 0. It
     * probes the upper 16 bits and then the upper 8 of what remains, adding the shift to result
     * whenever a probe is nonzero, until the remainder is below TABLE_SIZE. For 4660 (0x1234):
     * 4660 >>> 16 is 0, and 4660 >>> 8 is 18, so result becomes 8; table[18] is 4, giving 12. A
     * negative value yields 31.
     */
    public static int highestBitIndex(final int data)
    {
        int bits = 16;
        int result = 0;
        int remaining = data;
        int bitsLeft;
        do
        {
            // The unsigned shift treats a negative input as its 32-bit pattern, so no sign bits
            // are copied in.
            if ((bitsLeft = (remaining >>> bits)) != 0)
            {
                result += bits;
                remaining = bitsLeft;
            }
        }
        while (remaining >= TABLE_SIZE && (bits >>>= 1) != 0);
        // remaining is below 256 here, so it is a valid index into the table.
        result += BIT_COUNT_TABLE[remaining];
        
        return result;
    }
    
    /**
     * Each pass clears the lowest set bit with data & (data - 1), so the loop runs once per set
     * bit. For 12 (1100): 12 & 11 = 8, then 8 & 7 = 0, giving 2. A negative int is counted in
     * two's complement, so -1 gives 32.
     */
    public static int bitCount(int data)
    {
        int result = 0;
        while (data != 0)
        {
            result++;
            data &= data - 1;
        }
        return result;
    }
    
    /**
     * Same method over 64 bits; -1L gives 64.
     */
    public static int bitCount(long data)
    {
        int result = 0;
        while (data != 0L)
        {
            result++;
            data &= data - 1L;
        }
        return result;
    }
    
    /**
     * A power of two has a single set bit, which value & (value - 1) clears to zero. 0 also passes
     * that test, so it is excluded separately. 8 & 7 = 0 gives true; 12 & 11 = 8 gives false.
     * Integer.MIN_VALUE, with only the sign bit set, also returns true.
     */
    public static boolean isPowerOfTwo(final int value)
    {
        return (value != 0) && ((value & (value - 1)) == 0);
    }
    
    /**
     * Same test for long; Long.MIN_VALUE also returns true.
     */
    public static boolean isPowerOfTwo(final long value)
    {
        return (value != 0) && ((value & (value - 1L)) == 0L);
    }
    
    /**
     * 从缓冲中读取 long (大头先到).
     *
     * @param buf    目标缓冲
     * @param offset 缓冲区的偏移量
     *
     * @return a long value
     */
    public static long readLongBigEndian(final byte[] buf, final int offset)
    {
        // buf[offset] is the most significant byte. Each & 0xFFL widens a byte without sign
        // extension, so 0xFF adds 255 rather than -1. The shifted parts never overlap, so + acts
        // as |. Bytes 00 00 00 00 00 00 01 02 give 258. Fewer than eight bytes from offset throws
        // ArrayIndexOutOfBoundsException.
        return ((buf[offset + 7] & 0xFFL)
                 + ((buf[offset + 6] & 0xFFL) << 8)
                 + ((buf[offset + 5] & 0xFFL) << 16)
                 + ((buf[offset + 4] & 0xFFL) << 24)
                 + ((buf[offset + 3] & 0xFFL) << 32)
                 + ((buf[offset + 2] & 0xFFL) << 40)
                 + ((buf[offset + 1] & 0xFFL) << 48)
                 + ((buf[offset] & 0xFFL) << 56));
    }
    
    /**
     * 以 8 字节序列 (大头先到) 写入目标缓冲区.
     *
     * @param buf    目标缓冲区
     * @param offset 缓冲区的偏移量
     * @param value  a long value
     */
    public static void writeLongBigEndian(final byte[] buf, final int offset,
                                          final long value)
    {
        // Inverse of readLongBigEndian; each (byte) cast keeps the low eight bits of its shift.
        // With a non-negative offset and a buffer too short for offset + 7, this first store
        // throws before any byte changes.
        buf[offset + 7] = (byte)(value >>> 0);
        buf[offset + 6] = (byte)(value >>> 8);
        buf[offset + 5] = (byte)(value >>> 16);
        buf[offset + 4] = (byte)(value >>> 24);
        buf[offset + 3] = (byte)(value >>> 32);
        buf[offset + 2] = (byte)(value >>> 40);
        buf[offset + 1] = (byte)(value >>> 48);
        buf[offset] = (byte)(value >>> 56);
    }
    
    /**
     * Returns a clamped value (ensures that the value falls within the min/max limit).
     *
     * @param min   minimum value
     * @param max   maximum value
     * @param value value to test
     *
     * @return clamped value
     */
    public static double clamp(final double min, final double max,
                               final double value)
    {
        // min is checked before max, so if min exceeds max and value is below min, the result is
        // min. clamp(0, 1, 1.5) gives 1. A NaN value fails both comparisons and comes back
        // unchanged.
        if (value < min)
        {
            return min;
        }
        if (value > max)
        {
            return max;
        }
        return value;
    }
    
    /**
     * Clamps an integer.
     *
     * @param min   min
     * @param max   max
     * @param value value
     *
     * @return min or max otherwise value
     *
     * @see #clamp(double, double, double)
     */
    public static int clamp(final int min, final int max, final int value)
    {
        // Same rules for int: clamp(0, 10, 15) gives 10 and clamp(0, 10, -3) gives 0.
        if (value < min)
        {
            return min;
        }
        if (value > max)
        {
            return max;
        }
        return value;
    }
    
    /**
     * Runs once when the class is initialized, after the array above is created and before any
     * static method can read it.
     */
    static
    {
        // Initialize BIT_COUNT_TABLE: index of the highest set bit of each byte value
        BIT_COUNT_TABLE[0] = -1; // Protect against zero case.
        // Entry 1 keeps the int default 0, which is the highest-bit index of 1. From here on, each
        // run of entries from 2^k to 2^(k+1) - 1 gets k.
        BIT_COUNT_TABLE[2] = 1;
        BIT_COUNT_TABLE[3] = 1;
        BIT_COUNT_TABLE[4] = 2;
        BIT_COUNT_TABLE[5] = 2;
        BIT_COUNT_TABLE[6] = 2;
        BIT_COUNT_TABLE[7] = 2;
        BIT_COUNT_TABLE[8] = 3;
        BIT_COUNT_TABLE[9] = 3;
        BIT_COUNT_TABLE[10] = 3;
        BIT_COUNT_TABLE[11] = 3;
        BIT_COUNT_TABLE[12] = 3;
        BIT_COUNT_TABLE[13] = 3;
        BIT_COUNT_TABLE[14] = 3;
        BIT_COUNT_TABLE[15] = 3;
        BIT_COUNT_TABLE[16] = 4;
        BIT_COUNT_TABLE[17] = 4;
        BIT_COUNT_TABLE[18] = 4;
        BIT_COUNT_TABLE[19] = 4;
        BIT_COUNT_TABLE[20] = 4;
        BIT_COUNT_TABLE[21] = 4;
        BIT_COUNT_TABLE[22] = 4;
        BIT_COUNT_TABLE[23] = 4;
        BIT_COUNT_TABLE[24] = 4;
        BIT_COUNT_TABLE[25] = 4;
        BIT_COUNT_TABLE[26] = 4;
        BIT_COUNT_TABLE[27] = 4;
        BIT_COUNT_TABLE[28] = 4;
        BIT_COUNT_TABLE[29] = 4;
        BIT_COUNT_TABLE[30] = 4;
        BIT_COUNT_TABLE[31] = 4;
        BIT_COUNT_TABLE[32] = 5;
        BIT_COUNT_TABLE[33] = 5;
        BIT_COUNT_TABLE[34] = 5;
        BIT_COUNT_TABLE[35] = 5;
        BIT_COUNT_TABLE[36] = 5;
        BIT_COUNT_TABLE[37] = 5;
        BIT_COUNT_TABLE[38] = 5;
        BIT_COUNT_TABLE[39] = 5;
        BIT_COUNT_TABLE[40] = 5;
        BIT_COUNT_TABLE[41] = 5;
        BIT_COUNT_TABLE[42] = 5;
        BIT_COUNT_TABLE[43] = 5;
        BIT_COUNT_TABLE[44] = 5;
        BIT_COUNT_TABLE[45] = 5;
        BIT_COUNT_TABLE[46] = 5;
        BIT_COUNT_TABLE[47] = 5;
        BIT_COUNT_TABLE[48] = 5;
        BIT_COUNT_TABLE[49] = 5;
        BIT_COUNT_TABLE[50] = 5;
        BIT_COUNT_TABLE[51] = 5;
        BIT_COUNT_TABLE[52] = 5;
        BIT_COUNT_TABLE[53] = 5;
        BIT_COUNT_TABLE[54] = 5;
        BIT_COUNT_TABLE[55] = 5;
        BIT_COUNT_TABLE[56] = 5;
        BIT_COUNT_TABLE[57] = 5;
        BIT_COUNT_TABLE[58] = 5;
        BIT_COUNT_TABLE[59] = 5;
        BIT_COUNT_TABLE[60] = 5;
        BIT_COUNT_TABLE[61] = 5;
        BIT_COUNT_TABLE[62] = 5;
        BIT_COUNT_TABLE[63] = 5;
        BIT_COUNT_TABLE[64] = 6;
        BIT_COUNT_TABLE[65] = 6;
        BIT_COUNT_TABLE[66] = 6;
        BIT_COUNT_TABLE[67] = 6;
        BIT_COUNT_TABLE[68] = 6;
        BIT_COUNT_TABLE[69] = 6;
        BIT_COUNT_TABLE[70] = 6;
        BIT_COUNT_TABLE[71] = 6;
        BIT_COUNT_TABLE[72] = 6;
        BIT_COUNT_TABLE[73] = 6;
        BIT_COUNT_TABLE[74] = 6;
        BIT_COUNT_TABLE[75] = 6;
        BIT_COUNT_TABLE[76] = 6;
        BIT_COUNT_TABLE[77] = 6;
        BIT_COUNT_TABLE[78] = 6;
        BIT_COUNT_TABLE[79] = 6;
        BIT_COUNT_TABLE[80] = 6;
        BIT_COUNT_TABLE[81] = 6;
        BIT_COUNT_TABLE[82] = 6;
        BIT_COUNT_TABLE[83] = 6;
        BIT_COUNT_TABLE[84] = 6;
        BIT_COUNT_TABLE[85] = 6;
        BIT_COUNT_TABLE[86] = 6;
        BIT_COUNT_TABLE[87] = 6;
        BIT_COUNT_TABLE[88] = 6;
        BIT_COUNT_TABLE[89] = 6;
        BIT_COUNT_TABLE[90] = 6;
        BIT_COUNT_TABLE[91] = 6;
        BIT_COUNT_TABLE[92] = 6;
        BIT_COUNT_TABLE[93] = 6;
        BIT_COUNT_TABLE[94] = 6;
        BIT_COUNT_TABLE[95] = 6;
        BIT_COUNT_TABLE[96] = 6;
        BIT_COUNT_TABLE[97] = 6;
        BIT_COUNT_TABLE[98] = 6;
        BIT_COUNT_TABLE[99] = 6;
        BIT_COUNT_TABLE[100] = 6;
        BIT_COUNT_TABLE[101] = 6;
        BIT_COUNT_TABLE[102] = 6;
        BIT_COUNT_TABLE[103] = 6;
        BIT_COUNT_TABLE[104] = 6;
        BIT_COUNT_TABLE[105] = 6;
        BIT_COUNT_TABLE[106] = 6;
        BIT_COUNT_TABLE[107] = 6;
        BIT_COUNT_TABLE[108] = 6;
        BIT_COUNT_TABLE[109] = 6;
        BIT_COUNT_TABLE[110] = 6;
        BIT_COUNT_TABLE[111] = 6;
        BIT_COUNT_TABLE[112] = 6;
        BIT_COUNT_TABLE[113] = 6;
        BIT_COUNT_TABLE[114] = 6;
        BIT_COUNT_TABLE[115] = 6;
        BIT_COUNT_TABLE[116] = 6;
        BIT_COUNT_TABLE[117] = 6;
        BIT_COUNT_TABLE[118] = 6;
        BIT_COUNT_TABLE[119] = 6;
        BIT_COUNT_TABLE[120] = 6;
        BIT_COUNT_TABLE[121] = 6;
        BIT_COUNT_TABLE[122] = 6;
        BIT_COUNT_TABLE[123] = 6;
        BIT_COUNT_TABLE[124] = 6;
        BIT_COUNT_TABLE[125] = 6;
        BIT_COUNT_TABLE[126] = 6;
        BIT_COUNT_TABLE[127] = 6;
        BIT_COUNT_TABLE[128] = 7;
        BIT_COUNT_TABLE[129] = 7;
        BIT_COUNT_TABLE[130] = 7;
        BIT_COUNT_TABLE[131] = 7;
        BIT_COUNT_TABLE[132] = 7;
        BIT_COUNT_TABLE[133] = 7;
        BIT_COUNT_TABLE[134] = 7;
        BIT_COUNT_TABLE[135] = 7;
        BIT_COUNT_TABLE[136] = 7;
        BIT_COUNT_TABLE[137] = 7;
        BIT_COUNT_TABLE[138] = 7;
        BIT_COUNT_TABLE[139] = 7;
        BIT_COUNT_TABLE[140] = 7;
        BIT_COUNT_TABLE[141] = 7;
        BIT_COUNT_TABLE[142] = 7;
        BIT_COUNT_TABLE[143] = 7;
        BIT_COUNT_TABLE[144] = 7;
        BIT_COUNT_TABLE[145] = 7;
        BIT_COUNT_TABLE[146] = 7;
        BIT_COUNT_TABLE[147] = 7;
        BIT_COUNT_TABLE[148] = 7;
        BIT_COUNT_TABLE[149] = 7;
        BIT_COUNT_TABLE[150] = 7;
        BIT_COUNT_TABLE[151] = 7;
        BIT_COUNT_TABLE[152] = 7;
        BIT_COUNT_TABLE[153] = 7;
        BIT_COUNT_TABLE[154] = 7;
        BIT_COUNT_TABLE[155] = 7;
        BIT_COUNT_TABLE[156] = 7;
        BIT_COUNT_TABLE[157] = 7;
        BIT_COUNT_TABLE[158] = 7;
        BIT_COUNT_TABLE[159] = 7;
        BIT_COUNT_TABLE[160] = 7;
        BIT_COUNT_TABLE[161] = 7;
        BIT_COUNT_TABLE[162] = 7;
        BIT_COUNT_TABLE[163] = 7;
        BIT_COUNT_TABLE[164] = 7;
        BIT_COUNT_TABLE[165] = 7;
        BIT_COUNT_TABLE[166] = 7;
        BIT_COUNT_TABLE[167] = 7;
        BIT_COUNT_TABLE[168] = 7;
        BIT_COUNT_TABLE[169] = 7;
        BIT_COUNT_TABLE[170] = 7;
        BIT_COUNT_TABLE[171] = 7;
        BIT_COUNT_TABLE[172] = 7;
        BIT_COUNT_TABLE[173] = 7;
        BIT_COUNT_TABLE[174] = 7;
        BIT_COUNT_TABLE[175] = 7;
        BIT_COUNT_TABLE[176] = 7;
        BIT_COUNT_TABLE[177] = 7;
        BIT_COUNT_TABLE[178] = 7;
        BIT_COUNT_TABLE[179] = 7;
        BIT_COUNT_TABLE[180] = 7;
        BIT_COUNT_TABLE[181] = 7;
        BIT_COUNT_TABLE[182] = 7;
        BIT_COUNT_TABLE[183] = 7;
        BIT_COUNT_TABLE[184] = 7;
        BIT_COUNT_TABLE[185] = 7;
        BIT_COUNT_TABLE[186] = 7;
        BIT_COUNT_TABLE[187] = 7;
        BIT_COUNT_TABLE[188] = 7;
        BIT_COUNT_TABLE[189] = 7;
        BIT_COUNT_TABLE[190] = 7;
        BIT_COUNT_TABLE[191] = 7;
        BIT_COUNT_TABLE[192] = 7;
        BIT_COUNT_TABLE[193] = 7;
        BIT_COUNT_TABLE[194] = 7;
        BIT_COUNT_TABLE[195] = 7;
        BIT_COUNT_TABLE[196] = 7;
        BIT_COUNT_TABLE[197] = 7;
        BIT_COUNT_TABLE[198] = 7;
        BIT_COUNT_TABLE[199] = 7;
        BIT_COUNT_TABLE[200] = 7;
        BIT_COUNT_TABLE[201] = 7;
        BIT_COUNT_TABLE[202] = 7;
        BIT_COUNT_TABLE[203] = 7;
        BIT_COUNT_TABLE[204] = 7;
        BIT_COUNT_TABLE[205] = 7;
        BIT_COUNT_TABLE[206] = 7;
        BIT_COUNT_TABLE[207] = 7;
        BIT_COUNT_TABLE[208] = 7;
        BIT_COUNT_TABLE[209] = 7;
        BIT_COUNT_TABLE[210] = 7;
        BIT_COUNT_TABLE[211] = 7;
        BIT_COUNT_TABLE[212] = 7;
        BIT_COUNT_TABLE[213] = 7;
        BIT_COUNT_TABLE[214] = 7;
        BIT_COUNT_TABLE[215] = 7;
        BIT_COUNT_TABLE[216] = 7;
        BIT_COUNT_TABLE[217] = 7;
        BIT_COUNT_TABLE[218] = 7;
        BIT_COUNT_TABLE[219] = 7;
        BIT_COUNT_TABLE[220] = 7;
        BIT_COUNT_TABLE[221] = 7;
        BIT_COUNT_TABLE[222] = 7;
        BIT_COUNT_TABLE[223] = 7;
        BIT_COUNT_TABLE[224] = 7;
        BIT_COUNT_TABLE[225] = 7;
        BIT_COUNT_TABLE[226] = 7;
        BIT_COUNT_TABLE[227] = 7;
        BIT_COUNT_TABLE[228] = 7;
        BIT_COUNT_TABLE[229] = 7;
        BIT_COUNT_TABLE[230] = 7;
        BIT_COUNT_TABLE[231] = 7;
        BIT_COUNT_TABLE[232] = 7;
        BIT_COUNT_TABLE[233] = 7;
        BIT_COUNT_TABLE[234] = 7;
        BIT_COUNT_TABLE[235] = 7;
        BIT_COUNT_TABLE[236] = 7;
        BIT_COUNT_TABLE[237] = 7;
        BIT_COUNT_TABLE[238] = 7;
        BIT_COUNT_TABLE[239] = 7;
        BIT_COUNT_TABLE[240] = 7;
        BIT_COUNT_TABLE[241] = 7;
        BIT_COUNT_TABLE[242] = 7;
        BIT_COUNT_TABLE[243] = 7;
        BIT_COUNT_TABLE[244] = 7;
        BIT_COUNT_TABLE[245] = 7;
        BIT_COUNT_TABLE[246] = 7;
        BIT_COUNT_TABLE[247] = 7;
        BIT_COUNT_TABLE[248] = 7;
        BIT_COUNT_TABLE[249] = 7;
        BIT_COUNT_TABLE[250] = 7;
        BIT_COUNT_TABLE[251] = 7;
        BIT_COUNT_TABLE[252] = 7;
        BIT_COUNT_TABLE[253] = 7;
        BIT_COUNT_TABLE[254] = 7;
        BIT_COUNT_TABLE[255] = 7;
        
        // Error check low-level details.
        if (BIT_COUNT_TABLE.length != TABLE_SIZE)
        {
            // Reached only if the array length and TABLE_SIZE disagree. Throwing here fails class
            // initialization, so the class cannot be used at all rather than reading past a short
            // table.
            throw new RuntimeException(
                "Length = " + BIT_COUNT_TABLE.length + ", Bits = "
                    + BITS_PER_BYTE);
        }
    }
}
