/*
 * Reports the single parameter slot of a method marked as an entity key, as a one-element
 * ReceiverRef list, or an empty list otherwise. findEntityKey first tries hasKeyAttribute, falls
 * back to hasPrimaryKeyColumn, and only then asks getParamSlots for the slots. Both checks scan
 * the method's attribute environments and skip unresolved or blank-named attribute types. Apart
 * from KeyAttribute, they look for a named entry whose value isNamed("true").
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.solbevel.util.TextUtils;

public class EntityKeyColumnRule extends MethodReferenceLocator {
    /**
     * The optional group lets both System.Data.Objects.DataClasses.EdmScalarPropertyAttribute and
     * System.Data.Entity.Core.Objects.DataClasses.EdmScalarPropertyAttribute match, and matches()
     * requires the whole name.
     */
    private static final Pattern ENTITY_SCALAR_PATTERN =
            Pattern.compile("System\\.Data\\.(Entity\\.Core\\.)?Objects\\.DataClasses\\.EdmScalarPropertyAttribute");

    @Override
    public List<ReceiverRef> methodSignature(FunctionDescriptor method) {
        List<ReceiverRef> list = new ArrayList<>();

        AnalysisPair found = findEntityKey(method);
        // A null result means no key was found and gives an empty list.
        if (found == null) {
            return list;
        }

        list.add(toSlotPath(found));
        return list;
    }

    private AnalysisPair findEntityKey(FunctionDescriptor method) {
        Set<Environment> attributes = method.getUsedTypes();
        // A null or empty attribute set means the method cannot be a key.
        if (attributes == null || attributes.size() < 1) {
            return null;
        }

        boolean hasKey = hasKeyAttribute(attributes);

        if (!hasKey) {
            // The Linq ColumnAttribute check runs only when neither KeyAttribute nor a keyed Edm
            // scalar attribute was found.
            hasKey = hasPrimaryKeyColumn(attributes);
        }

        if (!hasKey) {
            return null;
        }

        List<AnalysisPair> fields = getParamSlots(method);
        // Anything other than exactly one slot, such as zero or two, yields null, so nothing is
        // reported.
        if (fields.size() != 1) {
            return null;
        }

        return fields.get(0);
    }

    /**
     * Returns true at the first attribute that is KeyAttribute by display name, or an
     * EdmScalarPropertyAttribute whose EntityKeyProperty entry is named true, and false after the
     * whole set.
     */
    private boolean hasKeyAttribute(Set<Environment> attributes) {
        for (Environment attribute : attributes) {
            TypeRef attributeType = attribute.getType();
            if (attributeType == null) {
                continue;
            }

            TypeMeta attributeClass = attributeType.getTypeMeta();
            if (attributeClass == null) {
                continue;
            }

            String rawName = attributeClass.getDisplayName();
            if (TextUtils.isBlank(rawName)) {
                continue;
            }
            // KeyAttribute needs no property check, since its presence alone marks the key.
            if ("System.ComponentModel.DataAnnotations.KeyAttribute".equals(rawName)) {
                return true;
            }

            Matcher matcher = ENTITY_SCALAR_PATTERN.matcher(rawName);
            if (!matcher.matches()) {
                continue;
            }

            PersistentHashMap<String, EnvironmentEntry> properties = attribute.getEntries();
            // An Edm scalar attribute with no entries cannot carry EntityKeyProperty and is passed
            // over.
            if (properties == null || properties.size() < 1) {
                continue;
            }

            Optional<Map.Entry<String, EnvironmentEntry>> keyAttribute = properties.entrySet().stream()
                    .filter(propEntry -> "EntityKeyProperty".equals(propEntry.getKey()))
                    .filter(propEntry -> {
                        // The entry must be named true; a false or absent EntityKeyProperty moves
                        // the scan on to the next attribute.
                        return propEntry.getValue().getValue().isNamed("true");
                    })
                    .findAny();
            if (keyAttribute.isPresent()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Same scan as hasKeyAttribute, but only System.Data.Linq.Mapping.ColumnAttribute with
     * IsPrimaryKey named true counts, e.g. [Column(IsPrimaryKey = true)].
     */
    private boolean hasPrimaryKeyColumn(Set<Environment> attributes) {
        for (Environment attribute : attributes) {
            TypeRef attributeType = attribute.getType();
            if (attributeType == null) {
                continue;
            }

            TypeMeta attributeClass = attributeType.getTypeMeta();
            if (attributeClass == null) {
                continue;
            }

            String attributeName = attributeClass.getDisplayName();
            if (TextUtils.isBlank(attributeName)) {
                continue;
            }
            if (!"System.Data.Linq.Mapping.ColumnAttribute".equals(attributeName)) {
                continue;
            }

            PersistentHashMap<String, EnvironmentEntry> properties = attribute.getEntries();
            if (properties == null || properties.size() < 1) {
                continue;
            }

            Optional<Map.Entry<String, EnvironmentEntry>> keyAttribute = properties.entrySet().stream()
                    .filter(propEntry -> "IsPrimaryKey".equals(propEntry.getKey()))
                    .filter(propEntry -> {
                        return propEntry.getValue().getValue().isNamed("true");
                    })
                    .findAny();
            if (keyAttribute.isPresent()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getId() {
        return "0BEDBE5C-A8C5-4206-8944-5D4D0FD94972";
    }
}
