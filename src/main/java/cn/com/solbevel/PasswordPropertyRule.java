/*
 * Matches fields whose name contains pass followed by wd, word or phrase in any case, and whose
 * full type name is not on the non-string list. It then looks at the field's contexts in order. A
 * context typed as a DataTypeAttribute decides the result at once. Any other context matches when
 * its own type, or a marked ancestor of the field's owner, has a field that hasMatchingAnnotation
 * accepts against an MVC or data annotations namespace pattern.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PasswordPropertyRule extends SecurityRule {
    /**
     * The leading and trailing .* let matches() find the word anywhere in the name; for example,
     * userPassword and PASSPHRASE_HASH both match.
     */
    private static final Pattern passwordNamePattern = Pattern.compile("(?i).*pass(wd|word|phrase).*");
    /**
     * Fields whose full type name matches one of these numeric, boolean, enum or date names are
     * skipped; a partial match does not count.
     */
    private static final Pattern nonStringTypePattern = Pattern.compile("System\\.(Enum|DateTime.*|Boolean|Decimal|Double|Int16|Int32|Int64|SByte|Single|UInt16|UInt32|UInt64)|bool.*|int|byte|long|float|short|double");

    @Override
    public boolean matchesNode(FieldMeta node) {
        if (node == null) {
            return false;
        }

        if (!PasswordPropertyRule.passwordNamePattern.matcher(node.getMemberName()).matches()) {
            return false;
        }

        if (PasswordPropertyRule.nonStringTypePattern.matcher(getTypeName(node.getType())).matches()) {
            return false;
        }

        // get the belonged type of owner field
        for (Environment context : node.getContexts()) {
            // A context without a type ends the whole check with false, even if later contexts
            // would have matched.
            TypeRef property = context.getType();
            if (property == null) {
                return false;
            }

            TypeMeta typeDef = property.getTypeMeta();
            if (PasswordPropertyRule.implementsType(typeDef, "System.ComponentModel.DataAnnotations.DataTypeAttribute")) {
                // An entry holding the enum value Password of
                // System.ComponentModel.DataAnnotations.DataType makes the result false. With no
                // such entry, this context returns true at once and later contexts are not
                // checked.
                for (Map.Entry<?, EnvironmentEntry> entry : context.getEntries().entrySet()) {
                    EnvironmentEntry envEntry = entry.getValue();
                    if (envEntry == null) {
                        continue;
                    }

                    if (!(envEntry.getValue() instanceof EnumConstantValue)) {
                        continue;
                    }
                    EnumConstantValue enumValue = (EnumConstantValue) envEntry.getValue();
                    if (enumValue == null
                            || !"System.ComponentModel.DataAnnotations.DataType".equals(getTypeName(enumValue.getEnumType()))
                            || !"Password".equals(enumValue.toString())) {
                        continue;
                    }
                    return false;
                }
                return true;
            }

            TypeMeta model = node.getOwner();
            // The context's own type is checked first. The owner's ancestors are consulted only
            // when that type has no annotated field.
            if (this.hasValidatedMember(typeDef)) {
                return true;
            }

            // Only ancestors that pass isMarkedOrNot are checked, and collecting them into a set
            // drops duplicates.
            Set<TypeMeta> ancestors = model.getAncestors().stream().filter(typeDef2 -> typeDef2.isMarkedOrNot()).collect(Collectors.toSet());
            for (TypeMeta typeDef2 : ancestors) {
                if (!this.hasValidatedMember(typeDef2)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any field of the type has at least one context and hasMatchingAnnotation
     * accepts those contexts. Fields with null or empty contexts are skipped, and a null type
     * gives false.
     */
    private boolean hasValidatedMember(TypeMeta typeDef) {
        if (typeDef == null) {
            return false;
        }

        java.util.Collection<FieldMeta> fields = typeDef.getSymbolValuesAlt();
        for (FieldMeta field : fields) {
            if (field.getContexts() == null || field.getContexts().size() < 1) {
                continue;
            }
            // The negative lookahead rejects names under DataAnnotations.Schema, such as
            // System.ComponentModel.DataAnnotations.Schema.Table, while still accepting
            // System.ComponentModel.DataAnnotations.Required. The pattern is compiled again for
            // each field.
            if (!this.hasMatchingAnnotation(field.getContexts(), Pattern.compile("Microsoft\\.AspNetCore\\.Mvc\\..*|System\\.Web\\.Mvc\\..*|System\\.ComponentModel\\.DataAnnotations\\.(?!Schema\\.).*"))) {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public String getId() {
        return "67051479-7AE7-42DA-9110-905777777570";
    }
}
