/*
 * Marks the return value of certain profile property getters. A qualifying getter is virtual, is
 * not a constructor, is named get_, has an owner implementing System.Web.Profile.ProfileBase, and
 * has a method type whose name ends in one of the listed profile class names. methodSignature
 * returns an empty list for any other descriptor and otherwise one path to the return slot.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ProfilePropertyGetterRule extends OperationRule {

    private static Pattern profileClassPattern = Pattern.compile(".*(ProfileCommon|ProfileGroupProfessionlProfile|ProfileGroupBasicInfo)");

    @Override
    public List<ReceiverRef> methodSignature(FunctionDescriptor descriptor) {
        List<ReceiverRef> matches = new ArrayList<>();
        if (!isProfileGetter(descriptor)) {
            return matches;
        }
        matches.add(toSlotPath(getReturnSlot(descriptor)));
        return matches;
    }

    private boolean isProfileGetter(FunctionDescriptor descriptor) {
        // The "init^" name is excluded together with real constructors.
        if (descriptor.isConstructor() || "init^".equals(descriptor.getName())) {
            return false;
        }
        if (!descriptor.hasModifiers(Modifier.VIRTUAL)) {
            return false;
        }
        if (!Pattern.matches("get_.*", descriptor.getName())) {
            return false;
        }
        if (!implementsType(descriptor.getOwnerType(), "System.Web.Profile.ProfileBase")) {
            return false;
        }
        TypeRef profileType = descriptor.getMethodType();
        if (profileType == null) {
            return false;
        }
        // The pattern must match the whole type name, so a name ending in ProfileCommon qualifies
        // but one with anything after it does not.
        if (!profileClassPattern.matcher(getTypeName(profileType)).matches()) {
            return false;
        }
        return true;
    }

    @Override
    public String getId() {
        return "F9770C0C-A97C-481C-AD06-5A97EFF1CE0D";
    }
}
