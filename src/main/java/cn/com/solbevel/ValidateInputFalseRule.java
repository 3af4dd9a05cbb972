/*
 * Matches a type that passes isMarkedOrNot when one of its attributes implements
 * System.Web.Mvc.ValidateInputAttribute and has an entry whose constant value is named false.
 * Attributes without a resolvable type or with no entries are passed over, and the first false
 * entry found ends the scan.
 */
package cn.com.solbevel;

import java.util.Set;

public class ValidateInputFalseRule extends SecurityRule {
    @Override
    public boolean matchesType(TypeMeta type) {
        if (type == null || !type.isMarkedOrNot())
        {
            return false;
        }
        // The raw cast treats each element of the attribute collection as an Environment.
        Set<Environment> attributes = (Set) type.getAttributes();
        if (attributes == null || attributes.isEmpty()) {
            return false;
        }
        for (Environment attribute : attributes) {
            TypeRef attributeType = attribute.getType();
            if (attributeType == null || attributeType.getTypeMeta() == null) {
                continue;
            }
            if (!implementsType(attributeType.getTypeMeta(), "System.Web.Mvc.ValidateInputAttribute")) {
                continue;
            }
            PersistentHashMap entries = attribute.getEntries();
            if (entries == null || entries.isEmpty()) {
                continue;
            }
            // Each entry value is cast to EnvironmentEntry; ValidateInput(false), for example,
            // gives a value named false and returns true here.
            for (Object entry : entries.values()) {
                ConstValue value = ((EnvironmentEntry) entry).getValue();
                if (value == null || !value.isNamed("false")) {
                    continue;
                }
                return true;
            }
        }
        // No ValidateInput attribute had an entry named false.
        return false;
    }

    @Override
    public String getId() {
        return "A74C6C64-2327-43CF-BED7-5C10A1814848";
    }
}
