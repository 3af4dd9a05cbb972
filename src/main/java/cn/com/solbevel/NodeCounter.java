/*
 * Mutable integer tally whose toString prints the count in decimal.
 */
package cn.com.solbevel;

class NodeCounter
{
    int count;

    public String toString()
    {
        return String.valueOf(this.count);
    }
}
