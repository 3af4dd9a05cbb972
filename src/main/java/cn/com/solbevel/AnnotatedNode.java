/*
 * Base for nodes that can carry a type annotation, held in a field beside the ordinary child list.
 * Cloning handles it on its own: copyFieldsTo clones the annotation and re-parents it to the copy,
 * and cloneAllChildren then passes on to the annotation's own children.
 */
package cn.com.solbevel;

public abstract class AnnotatedNode extends SyntaxNode {
    private TypeNode annotation = null;

    public AnnotatedNode(int id) {
        this();
    }

    public AnnotatedNode() { }

    public AnnotatedNode(LocationInfo info) {
        super(info);
    }

    protected AnnotatedNode(AnnotatedNode s) { super(s); }

    public boolean hasAnnotation() {
        return annotation != null;
    }

    public TypeNode getAnnotation() {
        return annotation;
    }
    /**
     * Only the parent link is set here; the annotation is never appended as a child, which is why
     * the clone methods treat it separately.
     */
    public void setAnnotation(TypeNode annotation) {
        annotation.setParent(this);
        this.annotation = annotation;
    }

    @Override
    protected void copyFieldsTo(SyntaxNode w, SyntaxNode cl) {
        super.copyFieldsTo(w, cl);
        if(annotation != null) {
            ((AnnotatedNode) cl).annotation = (TypeNode) annotation.cloneNode(w);
            ((AnnotatedNode) cl).annotation.setParent(cl);
        }
    }

    @Override
    protected void cloneAllChildren(SyntaxNode w) {
        super.cloneAllChildren(w);
        if(annotation != null) {
            annotation.cloneChildren(w);
        }
    }
}
