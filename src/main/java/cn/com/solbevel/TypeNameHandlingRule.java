/*
 * Reports types that carry a Newtonsoft.Json JsonPropertyAttribute setting TypeNameHandling to All
 * on a field, checking the scanned type itself and then the declared types of its fields. Both
 * checks share the insecureFound flag, which stops the field-type pass once any report has been
 * made.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class TypeNameHandlingRule extends Detector {

    public TypeNameHandlingRule() {
        this.ruleId = new SimpleNamedItem("24A39FF6-4EF1-40E1-BF7C-D69285585E60");
    }

    /**
     * Never cleared, so once this instance reports anything, checkAllTypes returns at once on
     * every later scanClass call too.
     */
    private boolean insecureFound;

    @Override
    public void scanClass(TypeMeta type, LabelRegistry registry) {

        checkTypeNameHandling(type, registry);
        checkAllTypes(type, registry);

    }

    private void checkTypeNameHandling(TypeMeta type, LabelRegistry registry) {

        // Enum types are skipped before any field is read.
        if (implementsType(type, "System.Enum")) {
            return;
        }

        Collection<FieldMeta> fields = type.getSymbolValuesAlt();
        Iterator<FieldMeta> it = fields.iterator();
        while (it.hasNext()) {

            FieldMeta field = it.next();

            for (Environment attr : field.getContexts()) {

                String typeName = getTypeName(attr.getType());

                if (!"Newtonsoft.Json.JsonPropertyAttribute".equals(typeName)) {
                    continue;
                }

                for (Map.Entry<String, EnvironmentEntry> f : attr.getEntries().entrySet()) {

                    if (!"TypeNameHandling".equals(f.getKey())) {
                        continue;
                    }

                    EnvironmentEntry ee = f.getValue();

                    ConstValue tv = ee.getValue();
                    if (!(tv instanceof EnumConstantValue)) {
                        continue;
                    }

                    EnumConstantValue ecv = (EnumConstantValue)tv;
                    TypeRef t = ecv.getEnumType();
                    // Both the enum type name and the constant name All must match.
                    if ("Newtonsoft.Json.TypeNameHandling".equals(getTypeName(t)) && ecv.isNamed("All")) {
                        this.insecureFound = true;
                        // The report goes to the type passed in, which in checkAllTypes is a
                        // field's type rather than the scanned class; several matching fields give
                        // several reports.
                        report(this.ruleId, registry, type, "Insecure_TypeNameHandling_Setting");
                    }
                }
            }
        }

    }

    private void checkAllTypes(TypeMeta type, LabelRegistry registry) {
        Collection<FieldMeta> fields = type.getSymbolValuesAlt();
        Iterator<FieldMeta> it = fields.iterator();


        while(it.hasNext()) {
            if (this.insecureFound) {
                return;
            }

            FieldMeta field = it.next();

            TypeRef ft = field.getType();

            // Only one level deep; fields typed as the class itself or with no resolved metadata
            // are skipped.
            if (ft != null && ft.getTypeMeta() != null && ft.getTypeMeta() != type) {
                checkTypeNameHandling(ft.getTypeMeta(), registry);
            }
        }
    }

}
