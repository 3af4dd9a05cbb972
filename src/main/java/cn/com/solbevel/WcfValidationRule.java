/*
 * When some type in a class's super-type set carries ServiceContractAttribute, reports the class's
 * methods that override a super-type method whose used types declare a method constructing an
 * IParameterInspector. Each hit reports both the overriding method and the overridden one.
 */
package cn.com.solbevel;

import java.util.Iterator;

public class WcfValidationRule extends Detector {

    public WcfValidationRule() {
        this.ruleId = new SimpleNamedItem("831687A2-3D72-4FC9-9A2C-C48B91122D16");
    }

    @Override
    public void scanClass(TypeMeta type, LabelRegistry registry) {

        PersistentSet<TypeMeta> subTypes = type.getSuperTypeSet();

        // Returns early unless at least one sub type carries
        // ServiceContractAttribute.
        if (!subTypes.stream().anyMatch((subType) -> hasAnnotation(subType, "System.ServiceModel.ServiceContractAttribute"))) {
            return;
        }

        // Every method is compared with every method of every super type, so cost grows with the
        // product of their counts.
        for (FunctionDescriptor method : type.getAllMethods()) {
            Iterator<TypeMeta> subTypesIt = subTypes.iterator();

            while(subTypesIt.hasNext()) {
                TypeMeta next = subTypesIt.next();

                for (FunctionDescriptor subMethod : next.getAllMethods()) {
                    if (!method.overridesFrom(subMethod)) {
                        continue;
                    }

                    for (Environment usedType : subMethod.getUsedTypes()) {
                        TypeRef ref = usedType.getType();
                        if (ref == null) {
                            continue;
                        }

                        TypeMeta declaredType = ref.getTypeMeta();
                        for (FunctionDescriptor possibleParameterInspector : declaredType.getAllMethods()) {
                            FunDecl methodDeclaration = possibleParameterInspector.getDeclaration();
                            // A fresh visitor per candidate method, since the match flag is never
                            // reset.
                            WcfInspectorVisitor inspector = new WcfInspectorVisitor(this);
                            methodDeclaration.accept(inspector, (Object)null);
                            if (inspector.wasMatched()) {
                                // Several inspector-creating methods give repeated reports for the
                                // same pair.
                                report(this.ruleId, registry, method, "WCF_Validation");
                                report(this.ruleId, registry, subMethod, "WCF_Validation");
                            }
                        }
                    }
                }
            }
        }
    }

}
