/*
 * For a method carrying System.Runtime.InteropServices.DllImportAttribute, turns each of its
 * parameter slots into a ReceiverRef via toSlotPath. Methods without that attribute yield an empty
 * list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DllImportRule extends MethodReferenceLocator {

    @Override
    public List<ReceiverRef> methodSignature(FunctionDescriptor method) {
        List<ReceiverRef> list = new ArrayList<>();

        Set<Environment> attributes = method.getUsedTypes();
        List<AnalysisPair> params = null;

        for (Environment attribute : attributes) {
            TypeRef attributeType = attribute.getType();
            if (attributeType == null) {
                continue;
            }

            String rawName = getTypeName(attributeType);
            if (!"System.Runtime.InteropServices.DllImportAttribute".equals(rawName)) {
                continue;
            }

            // Each matching attribute replaces params rather than appending, so the slots are
            // added once however many matches occur.
            params = getParamSlots(method);
        }

        // params stays null when no attribute matched, and this guard turns that into an empty
        // result.
        if (params != null && !params.isEmpty()) {
            params.forEach(field -> list.add(toSlotPath(field)));
        }

        return list;
    }

    @Override
    public String getId() {
        return "C40AE531-BD7C-4700-B839-B2DBDC2E3145";
    }
}
