/*
 * Serializable base record for the attribute classes here. It keeps the owning ProgramNode, a
 * SourceLocation, an int index, a map of Serializable values keyed by Marker and a Ref to a node
 * list. The accessors only store and return references, with no copying or checks. Every object
 * field is null and the index is 0 until set.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Map;

public class AstAttributes  implements Serializable {
    private ProgramNode node;
    private SourceLocation location;
    private int index;
    /**
     * The getter returns the stored map itself, so changes made through it show up in this record.
     */
    private Map<Marker, Serializable> attributeMap;
    private Ref<? extends ProgramNode> nodeList ;
    public Ref<? extends ProgramNode> getNodeList() {
        return nodeList;
    }

    public void setNodeList(Ref<? extends ProgramNode> nodeList) {
        this.nodeList = nodeList;
    }

    public ProgramNode getNode() {
        return node;
    }

    public void setNode(ProgramNode node) {
        this.node = node;
    }

    public SourceLocation getLocation() {
        return location;
    }

    public void setLocation(SourceLocation location) {
        this.location = location;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Map<Marker, Serializable> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<Marker, Serializable> attributeMap) {
        this.attributeMap = attributeMap;
    }


}
