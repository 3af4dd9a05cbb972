/*
 * A pair of two strings used as a value. Both fields are set only in the constructor, and equals
 * and hashCode compare both, treating null as equal to null.
 */
package cn.com.solbevel;

/**
 * 标记Pair
 */
public class NamePair {
    private String first;

    private String second;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes second before first. For first "a" and second "b", the first step gives
        // 31*1+98=129 and the second gives 31*129+97=4096.
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // NamePair.
        if (getClass() != obj.getClass())
            return false;
        NamePair other = (NamePair) obj;
        if (second == null) {
            if (other.second != null)
                return false;
        } else if (!second.equals(other.second))
            return false;
        if (first == null) {
            if (other.first != null)
                return false;
        } else if (!first.equals(other.first))
            return false;
        return true;
    }
    
    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
    
    public NamePair(String first, String second) {
        super();
        this.first = first;
        this.second = second;
    }
}
