/*
 * Marks the return slot of public instance getters, whose names start with get_, on types
 * implementing Microsoft.WindowsAzure.Storage.Table.TableEntity. methodSignature delegates the
 * test to isTableEntityGetter and wraps the return slot with toSlotPath.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import cn.com.solbevel.util.TextUtils;

/**
 * .net TableEntity公开属性的getter
 */
public class TableEntityGetterRule extends OperationRule {
    /**
     * Yields at most one receiver, the getter's return slot.
     */
    @Override
    public List<ReceiverRef> methodSignature(FunctionDescriptor fun1) {
        List<ReceiverRef> list = new ArrayList<>();
        if (isTableEntityGetter(fun1)) {
            list.add(toSlotPath(getReturnSlot(fun1)));
        }
        return list;
    }

    /**
     * 识别TableEntity的属性，单必须公开
     */
    private boolean isTableEntityGetter(FunctionDescriptor funMeta) {
        if (funMeta == null) {
            return false;
        }
        // Static or top-level functions are rejected along with non-public ones.
        if (!funMeta.isPublic() || funMeta.isStaticOrTopLevel()) {
            return false;
        }
        // String.matches needs the whole name to fit get_.*, so get_PartitionKey passes while
        // set_PartitionKey does not.
        if (TextUtils.isBlank(funMeta.getName()) || !funMeta.getName().matches("get_.*")) {
            return false;
        }
        TypeMeta typeMeta = funMeta.getOwner();
        if (typeMeta == null) {
            return false;
        }
        if (!implementsType(typeMeta, "Microsoft.WindowsAzure.Storage.Table.TableEntity")) {
            return false;
        }
        return true;
    }

    @Override
    public String getId() {
        return "F136CA4F-F033-427F-9C24-02C4F2EE61A4";
    }
}
