package cn.com.solbevel.java.bean.decl;

/**
 * Marks that the declarations after it have no source to point at.
 */
public class SourceNoneBean extends DeclBean {
}
