/*
 * Describes a taint change on a field reached from a named root. describe formats the field for
 * the origin's language. equals, hashCode and compareNode each defer to the base class first and
 * then take rootName and fieldName in that order, which keeps the three consistent.
 */
package cn.com.solbevel;

import java.util.List;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Taint change event that adds a root name and a field reference to the state the base class
 * compares and hashes.
 */
public class FieldTaintChangeEvent extends TaintChangeBase {
    /**
     * Set only by the constructor and never changed, so this part of the hash stays fixed.
     */
    private String rootName;
    private ReceiverRef fieldName;

    public FieldTaintChangeEvent(Ref call, FunctionDescriptor declaringClass,
                           AbstractSourceLocation diff, String rootName, ReceiverRef fieldName, Diff source, List<Reason<? extends LoadedRule>> reasons,
                           TypeMeta owner) {
        super(call, declaringClass, diff, source, reasons, owner);

        this.rootName = rootName;
        this.fieldName = fieldName;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();

        // getOrigin must return a non-null object, because its language is read at once.
        Language2 language = getOrigin().getLanguage();

        // Produces text such as "Taint change on root(field)". The field part is formatted for the
        // origin's language.
        sb.append("Taint change on ").append(rootName).append('(').append(fieldName.format(language)).append(')');

        return sb.toString();
    }

    /**
     * Example: base hash 3, root hash 5 and field hash 2 give (3 × 7 + 5) × 11 + 2 = 288.
     */
    @Override
    public int hashCode() {
        // Built from the same state as equals, so equal events hash alike. rootName and fieldName
        // must be non-null or this throws.
        return ((super.hashCode() * 7 + this.rootName.hashCode()) * 11 + this.fieldName.hashCode());
    }

    @Override
    public boolean equals(@NotNull Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FieldTaintChangeEvent)) {
            return false;
        } else {
            // Base state is checked first, so two events that differ there are unequal whatever
            // their root and field.
            if (!super.equals(obj)) {
                return false;
            }

            FieldTaintChangeEvent other = (FieldTaintChangeEvent) obj;

            if (!CompareUtils.equal(this.rootName, other.rootName)) {
                return false;
            } else if (!CompareUtils.equal(this.fieldName, other.fieldName)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int compareNode(TaintEvent node) {
        if (this == node) {
            return 0;
        } else {
            int rc;

            if ((rc = super.compareNode(node)) != 0) {
                return rc;
            } else {
                // The cast relies on the base comparison being non-zero for nodes of another
                // class. If it returned 0 for one, this would throw ClassCastException.
                FieldTaintChangeEvent other = (FieldTaintChangeEvent) node;

                // Ties in the base order are broken by root name, then by field reference.
                if ((rc = CompareUtils.compare(this.rootName, other.rootName, 1)) != 0) {
                    return rc;
                } else if ((rc = CompareUtils.compare(this.fieldName, other.fieldName, 1)) != 0) {
                    return rc;
                } else {
                    return 0;
                }
            }
        }
    }
}
