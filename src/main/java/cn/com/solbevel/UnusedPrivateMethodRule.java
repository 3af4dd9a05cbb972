/*
 * Decides which private methods may be reported as unused. collectMatches runs a
 * PrivateMethodCollector, which calls back into paramTypesMatch and, through NegatedMethodFilter,
 * into isRemovableMethod. The two paramTypesMatch overloads compare a parameter list from
 * getParamExprs and an array from getParamTypes with the same rule: sizes first, then a
 * containsType lookup for each raw name.
 */
package cn.com.solbevel;

import java.util.List;

public class UnusedPrivateMethodRule extends SecurityRule {

    public UnusedPrivateMethodRule() {
        super();
    }

    public boolean isRemovableMethod(FunctionDescriptor method) {
        if (!method.hasModifiers(new Modifier[]{Modifier.PRIVATE})) {
            return false;
        }
        if (method.isHidden()) {
            return false;
        }
        if (method.getName().equals("Page_Load")) {
            return false;
        }
        if (method.getName().equals("clinit^")) {
            return false;
        }
        if (method.getName().equals("init^")) {
            return false;
        }
        if (method.getName().equals("Main")) {
            return false;
        }
        // A constructor with exactly one parameter expression is kept; other counts fall through
        // to the supertype scan.
        if (method.isConstructor()) {
            int v = getParamExprs(method).size();
            if (v == 1) {
                return false;
            }
        }
        TypeMeta typeMeta = method.getOwner();
        // A same-named method anywhere in the owner's supertype set blocks removal when both
        // parameter forms match.
        for (TypeMeta t : typeMeta.getSuperTypeSet()) {
            for (FunctionDescriptor m : t.getAllMethods()) {
                if (method.getName().equals(m.getName())) {
                    List<TypeRef> methodParams = getParamExprs(method);
                    List<TypeRef> parentMethodParams = getParamExprs(m);
                    TypeRef[] swiftParams = m.getParamTypes();
                    TypeRef[] parentSwiftParams = method.getParamTypes();
                    // If either getParamTypes array is null, the name match alone decides and the
                    // method is kept.
                    if (swiftParams != null && parentSwiftParams != null) {
                        if (paramTypesMatch(methodParams, parentMethodParams)
                                && paramTypesMatch(swiftParams, parentSwiftParams)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean paramTypesMatch(List<TypeRef> methodParams, List<TypeRef> parentMethodParams) {
        // Lists of different sizes fail at once: sizes 2 and 3 return false before any name is
        // looked up.
        if (methodParams.size() != parentMethodParams.size()) {
            return false;
        }
        // Only the first list's names are looked up in the second, and their positions are not
        // compared.
        for (TypeRef t : methodParams) {
            String name = t.getTypeMeta().getRawName();
            if (!containsType(parentMethodParams, name)) {
                return false;
            }
        }
        return true;
    }

    public boolean paramTypesMatch(TypeRef[] swiftParams, TypeRef[] parentSwiftParams) {
        // Same rule for the array forms: equal lengths, then a containsType lookup for each raw
        // name of the first array.
        if (swiftParams.length == parentSwiftParams.length) {
            for (TypeRef t : swiftParams) {
                String name = t.getTypeMeta().getRawName();
                if (!containsType(parentSwiftParams, name)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl root) {
        // A fresh collector per call, so results from earlier roots never carry over.
        PrivateMethodCollector collector = new PrivateMethodCollector(this);
        root.accept(collector, null);
        return collector.getCollectedMethods();
    }

    @Override
    public String getId() {
        return "2E688196-9A7B-45B3-9AE9-E20DF62FF47D";
    }

}
