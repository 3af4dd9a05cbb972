/*
 * Walks declarations and collects variable declarations that sit directly under a public,
 * non-constructor member of a System.Web.Mvc.Controller subtype and whose type is not exempted by
 * binding or JSON-ignore attributes and is not a System type. Each visit runs checkProperty before
 * handing the node to the base visitor. checkProperty is a chain of early returns: the first
 * filter that fails drops the declaration, and only one that passes them all is appended to
 * unboundProperties. The owning ViewModelExposureRule supplies the attribute lookups and the type
 * tests.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

public class ControllerPublicFieldVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Grows across every visit made with this instance, and nothing in this class clears it, so
     * each scan needs a fresh visitor.
     */
    private List<VariableDeclaration> unboundProperties = new ArrayList<>();

    final ViewModelExposureRule owner;

    public ControllerPublicFieldVisitor(ViewModelExposureRule owner) {
        this.owner = owner;
    }

    /** 安全问题的字段列表 */
    public List<VariableDeclaration> getUnboundProperties() {
        return unboundProperties;
    }

    private void checkProperty(VariableDeclaration li) {
        // A null node, or a declaration named this~, is never reported.
        if (li == null || "this~".equals(li.getName())) {
            return;
        }

        FunDecl root = li.getRoot();
        if (root == null) {
            return;
        }

        FunctionDescriptor enclosing = root.getDefaultFunMeta();
        if (enclosing == null) {
            return;
        }

        // only check direct children of the enclosing declaration
        if (!root.getNestedDecls().contains(li)) {
            return;
        }

        // skip non-public members and constructors
        if (!enclosing.hasModifiers(Modifier.PUBLIC) || enclosing.isConstructor()
                || Pattern.matches(".*init\\^", enclosing.getName())) {
            return;
        }

        // skip members outside MVC controllers
        if (!ViewModelExposureRule.implementsType(enclosing.getOwner(), "System.Web.Mvc.Controller")) {
            return;
        }

        // skip member with proper annotation
        if (owner.hasAnnotation(enclosing, "System.Web.Mvc.BindAttribute")) {
            return;
        }

        // skip non-existent types
        TypeRef tr = li.getType();
        if (tr == null) {
            return;
        }

        TypeMeta type = tr.getTypeMeta();
        if (type == null) {
            return;
        }

        // skip member protected with BindAttribute
        if (owner.hasAnnotation(li, "System.Web.Mvc.BindAttribute")) {
            return;
        }

        // For example, a declaration of type System.String stops at the prefix test below, while
        // one of a user model type goes on to the exclusion checks.
        String name = ViewModelExposureRule.getTypeName(tr);

        // skip known safe built-in types
        if (Pattern.matches("System\\..*", name)) {
            return;
        }

        // skip exclusions annotated with JsonIgnoreAttribute or BindAttribute
        if (hasBindingExclusion(type)) {
            return;
        }

        // skip unmarked types
        if (!type.isMarkedOrNot()) {
            return;
        }

        // skip out/ref parameter types
        if (tr.isByRef()) {
            return;
        }

        // Reached only when every filter above has passed. Because this is a list, it keeps a
        // duplicate if the same node is checked twice.
        unboundProperties.add(li);
    }

    /**
     * Returns true if any type in the set from getSuperTypeSet carries
     * System.Web.Mvc.BindAttribute, or if any of those types has a symbol value marked with either
     * JsonIgnoreAttribute. An empty set yields false.
     */
    private boolean hasBindingExclusion(TypeMeta type) {
        PersistentSet<TypeMeta> types = type.getSuperTypeSet();

        // check the model binding attribute on the type set
        if (types.stream()
                .anyMatch(p -> owner.hasAnnotation(p, "System.Web.Mvc.BindAttribute"))) {
            return true;
        }

        // check the JSON exclusion attributes
        for (TypeMeta p : types) {
            Collection<FieldMeta> annotations = p.getSymbolValuesAlt();
            if (CollectionUtils.isNotEmpty(types) && annotations.stream()
                    .anyMatch(a -> Arrays
                            .asList("Newtonsoft.Json.JsonIgnoreAttribute", "System.Text.Json.Serialization.JsonIgnoreAttribute")
                            .stream().anyMatch(j -> owner.hasAnnotation(a, j)))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object visit(VariableDeclaration li, Object arg) {
        checkProperty(li);
        super.accept(li, arg);
        return null;
    }

}
