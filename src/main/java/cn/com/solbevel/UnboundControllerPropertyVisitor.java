/*
 * Collects variable declarations that sit directly under a public, non-constructor member of a
 * Microsoft.AspNetCore.Mvc.ControllerBase subtype. A declaration is exempted by BindAttribute on
 * the member or on itself, by a binding or JSON-ignore attribute on its type's super-type set, by
 * a System or Microsoft type name, or by being by-ref. Each visit checks the node first and then
 * passes it to the base visitor. checkProperty is a chain of early returns that ends in the add.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

class UnboundControllerPropertyVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Grows across every visit made with this instance, and nothing in this class clears it.
     */
    private List<VariableDeclaration> unboundProperties = new ArrayList<>();

    final UnboundControllerPropertyRule owner;

    UnboundControllerPropertyVisitor(UnboundControllerPropertyRule owner) {
        this.owner = owner;
    }

    /** 安全问题的字段列表 */
    public List<VariableDeclaration> getUnboundProperties() {
        return unboundProperties;
    }

    @Override
    public Object visit(VariableDeclaration li, Object arg) {
        checkProperty(li);
        super.accept(li, arg);
        return null;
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
        if (!UnboundControllerPropertyRule.implementsType(enclosing.getOwner(), "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return;
        }

        // skip member with proper annotation
        if (owner.hasAnnotation(enclosing, "Microsoft.AspNetCore.Mvc.BindAttribute")) {
            return;
        }

        // skip properties protected by BindAttribute
        if (owner.hasAnnotation(li, "Microsoft.AspNetCore.Mvc.BindAttribute")) {
            return;
        }

        // skip non-existent types
        TypeRef tr = li.getType();
        if (tr == null) {
            return;
        }

        // A declaration whose type does not resolve to metadata is skipped rather than reported.
        TypeMeta type = tr.getTypeMeta();
        if (type == null) {
            return;
        }

        // skip exclusions annotated with JsonIgnoreAttribute or BindAttribute
        if (hasBindingExclusion(type)) {
            return;
        }

        // For example, a declaration of type System.Int32, or of any Microsoft type, stops at the
        // prefix test below, while a user model class goes on.
        String name = UnboundControllerPropertyRule.getTypeName(tr);

        // skip known safe built-in types
        if (Pattern.matches("System\\..*|Microsoft\\..*", name)) {
            return;
        }

        // skip out/ref parameter types
        if (tr.isByRef()) {
            return;
        }

        // Reached only when every filter above has passed. Because this is a list, it keeps a
        // duplicate if the same node is checked again.
        unboundProperties.add(li);
    }

    /**
     * Returns true if any type in getSuperTypeSet carries Microsoft.AspNetCore.Mvc.BindAttribute,
     * or if any of those types has a symbol value marked with either JsonIgnoreAttribute. An empty
     * set yields false.
     */
    private boolean hasBindingExclusion(TypeMeta type) {
        PersistentSet<TypeMeta> types = type.getSuperTypeSet();

        // check the model binding attribute on the type set
        if (types.stream()
                .anyMatch(p -> owner.hasAnnotation(p, "Microsoft.AspNetCore.Mvc.BindAttribute"))) {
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

}
