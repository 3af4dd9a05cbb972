/*
 * Holds a named sign definition with an optional parent name and two ordered lists of NamePair
 * entries, filled through addFirst and addSecond. equals and hashCode cover the name, the parent
 * name and both lists, so two definitions are equal only when their lists hold equal pairs in the
 * same order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**标记定义信息**/
public class SignDefinition {
    /**标记名**/
    private String name;
    
    /**父级名称**/
    private String superName;
    
    private List<NamePair> firstList = new ArrayList<NamePair>();
    
    private List<NamePair> secondList = new ArrayList<NamePair>();

    /**
     * Duplicates are kept. Because the list takes part in hashCode, adding to it after the object
     * is stored in a hash-based collection changes its hash and breaks later lookups.
     */
    public void addFirst(NamePair namePair) {
        firstList.add(namePair);
    }

    public void addSecond(NamePair namePair) {
        secondList.add(namePair);
    }
    
    /**
     * superName stays null until setSuperName is called.
     */
    public SignDefinition(String name) {
        this.name = name;
    }
    
    public SignDefinition(String name, String superName) {
        this.name = name;
        this.superName = superName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((firstList == null) ? 0 : firstList.hashCode());
        result = prime * result + ((superName == null) ? 0 : superName.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((secondList == null) ? 0 : secondList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SignDefinition other = (SignDefinition) obj;
        if (firstList == null) {
            if (other.firstList != null)
                return false;
        } else if (!firstList.equals(other.firstList))
            return false;
        if (superName == null) {
            if (other.superName != null)
                return false;
        } else if (!superName.equals(other.superName))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (secondList == null) {
            if (other.secondList != null)
                return false;
        } else if (!secondList.equals(other.secondList))
            return false;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getSuperName() {
        return superName;
    }

    public void setSuperName(String superName) {
        this.superName = superName;
    }

    /**
     * Returns the live list, so edits made by a caller change this definition and its hash.
     */
    public List<NamePair> getFirstList() {
        return firstList;
    }

    public List<NamePair> getSecondList() {
        return secondList;
    }
}
