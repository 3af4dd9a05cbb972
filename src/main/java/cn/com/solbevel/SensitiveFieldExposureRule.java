/*
 * Reports fields of marked types whose names contain any of eight sensitive words, such as admin,
 * role or secret.
 */
package cn.com.solbevel;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveFieldExposureRule extends Detector {
    public SensitiveFieldExposureRule() {
        this.ruleId = new SimpleNamedItem("7ecebffd-2bf6-8e75-c0ed-ed6e35d7ad6d");
    }

    /**
     * Leading and trailing .* with matches() make this a case-insensitive substring test:
     * adminName and isPrivate match, username does not.
     */
    Pattern sensitivePattern = Pattern.compile("(?i).*(manager|admin|role|access|price|cost|secret|priv).*");

    @Override
    public void scanClass(TypeMeta type, LabelRegistry registry) {
        if (type != null && type.isMarkedOrNot()) {
            for(Map.Entry entry : type.getSymbolTable().entrySet()) {
                String fieldName = (String)entry.getKey();
                Matcher m = this.sensitivePattern.matcher(fieldName);
                if (m.matches()) {
                    FieldMeta fieldDescriptor = (FieldMeta)entry.getValue();
                    // Entries with null values are skipped.
                    if (fieldDescriptor != null) {
                        report(this.ruleId, registry, fieldDescriptor, "exposedCommandField");
                    }
                }
            }

        }
    }
}
