/*
 * Matches types that pass isMarkedOrNot, have no $anonymousFunc in their display name, do not
 * implement a delegate base type, and implement ISerializable without carrying
 * SerializableAttribute.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

public class SerializableDelegateRule extends SecurityRule {
    /**
     * The optional group lets one pattern cover both System.Delegate and System.MulticastDelegate.
     */
    private final Pattern delegatePattern = Pattern.compile("System\\.(Multicast)?Delegate");

    @Override
    public boolean matchesType(TypeMeta type) {
        if (type != null && type.isMarkedOrNot() && !type.getDisplayName().contains("$anonymousFunc")) {
            // Delegate types are excluded before the serialization test is made.
            if (implementsMatchingType(type, this.delegatePattern))
                return false;
            if (implementsType(type, "System.Runtime.Serialization.ISerializable") && !hasAnnotation(type, "System.SerializableAttribute"))
                return true;
            return false;
        }
        return false;
    }

    @Override
    public String getId() {
        return "B9A5984F-52D3-4968-8943-2F11FE7B4A44";
    }
}
