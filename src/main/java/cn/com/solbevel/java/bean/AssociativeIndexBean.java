package cn.com.solbevel.java.bean;

/**
 * An index by key, as of a map.
 */
public class AssociativeIndexBean extends IndexBean {
}
