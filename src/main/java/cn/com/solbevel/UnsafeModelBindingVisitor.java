/*
 * Flags a variable declaration when all of these hold: it is a direct nested declaration of a
 * public, non-constructor function; it carries one of the listed Web API, MVC or ASP.NET Core
 * binding attributes; and its type is neither a framework type nor an array. The declared type
 * must also resolve and pass isMarkedOrNot. Finally, no member anywhere in its super type set may
 * carry a JSON ignore, exclude or data-member attribute. Each declaration is checked before the
 * default accept, and hits go to bindableProperties.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

class UnsafeModelBindingVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<VariableDeclaration> bindableProperties = new ArrayList<>();
    final UnsafeModelBindingRule rule;
    
    UnsafeModelBindingVisitor(UnsafeModelBindingRule rule) {
        this.rule = rule;
    }
    
    public List<VariableDeclaration> getBindableProperties() {
        return this.bindableProperties;
    }

    @Override
    public Object visit(VariableDeclaration property, Object data) {
        this.checkBindableProperty(property);
        super.accept(property, data);
        return null;
    }
    
    private void checkBindableProperty(VariableDeclaration property) {
        if (property == null || "this~".equals(property.getName())) return;
        FunDecl type = property.getRoot();
        if (type == null) return;
        // The enclosing function's descriptor supplies the public, constructor and name checks
        // below.
        FunctionDescriptor defaultSetter = type.getDefaultFunMeta();
        if (defaultSetter == null) return;
        // property in class
        // public function except constructor or implicit constructor
        if (!(type.getNestedDecls().contains(property)
                && defaultSetter.hasModifiers(Modifier.PUBLIC)
                && !defaultSetter.isConstructor()
                && !Pattern.matches(".*init\\^", defaultSetter.getName()))) return;
        // with specific attr
        boolean isAnno = Arrays.asList("System.Web.Http.FromUriAttribute", "System.Web.Http.FromBodyAttribute", "System.Web.Mvc.ModelBinderAttribute", "Microsoft.AspNetCore.Mvc.FromBodyAttribute", "Microsoft.AspNetCore.Mvc.ModelBinderAttribute")
                .stream()
                .anyMatch(s -> this.rule.hasAnnotation(property, s));
        if (!isAnno) return;
        // type exclude framework class
        TypeRef typeRef = property.getType();
        if (typeRef == null) return;
        // Full type names in the System or Microsoft namespaces are skipped, for example
        // System.String.
        if (Pattern.matches("System\\..*|Microsoft\\..*", UnsafeModelBindingRule.getTypeName(typeRef))) return;
        if (typeRef.isArrayType()) return;
        TypeMeta meta = typeRef.getTypeMeta();
        if (meta == null) return;
        if (!meta.isMarkedOrNot()) return;
        // The declaration is added only when no ignore-style attribute was found. The helper
        // returns true when the super type set is empty.
        if (hasNoIgnoreAttributes(meta)) this.bindableProperties.add(property);
    }

    /**
     * 检查properties类中所有字段的attr
     * 检查是否有ignore attr
     *
     * @param symbol: 代表当前类
     * @return: false: 包含ignore attr true: 不包含ignore attr
     */
    private boolean hasNoIgnoreAttributes(TypeMeta symbol) {
        // A single annotated member in any type of the set rejects the whole declaration.
        // DataMemberAttribute is in the list, so a model that uses it on any member is not
        // reported.
        for (TypeMeta subType : symbol.getSuperTypeSet()) {
            if (subType.getSymbolValuesAlt().stream().anyMatch(member -> Arrays.asList("Newtonsoft.Json.JsonIgnoreAttribute", "System.Text.Json.Serialization.JsonIgnoreAttribute", "System.ServiceModel.DomainServices.Server.ExcludeAttribute","System.Runtime.Serialization.DataMemberAttribute", "System.Runtime.Serialization.IgnoreDataMemberAttribute").stream().anyMatch(s -> this.rule.hasAnnotation(member, s)))) {
                return false;
            }
        }
        return true;
    }
}
