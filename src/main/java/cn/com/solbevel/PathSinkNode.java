/*
 * Sink node that carries an ElementPath beside its checked rule and port. Equality and hashing use
 * the exact class, the checked rule and the path, with a null path allowed. Ordering compares
 * class names first, then the checked rule, the spec and the path, in that order.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class PathSinkNode extends SinkRuleNode {

    public final ElementPath path;

    PathSinkNode(CheckedRule node, RuleSetFilter port, ElementPath path) {
        super(node, port);
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class match keeps this from equalling a plain SinkRuleNode with the same node.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PathSinkNode that = (PathSinkNode) obj;

        if (path == null && that.path != null)
            return false;

        // Objects.equals treats two null paths as equal.
        return getCheckedRule().equals(that.getCheckedRule()) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        int result = getCheckedRule().hashCode();
        // A null path hashes to 0; a rule hash of 7 with a path hash of 2 gives 7 + 62 = 69.
        result = result + 31 * Objects.hashCode(path);
        return result;
    }

    @Override
    public int compareWith(@NotNull TaintNode another) {

        if (this == another) {
            return 0;
        }

        // Equal class names are required before the cast to PathSinkNode below.
        int result = CompareUtils.compare(getClass().getName(), another.getClass().getName(), 1);

        if (result != 0)
            return result;

        PathSinkNode that = (PathSinkNode) another;
        result = CompareUtils.compare(getCheckedRule(), that.getCheckedRule(), 1);
        if (result != 0)
            return result;

        result = CompareUtils.compare(getSpec(), that.getSpec(), 1);
        if (result != 0)
            return result;

        result = CompareUtils.compare(path, that.path, 1);

        if (result != 0)
            return result;

        return 0;
    }
}
