/*
 * Specialises FunctionCallRule to one given function descriptor. The name comes from the
 * descriptor. The rule counts as an instance call when the function is neither static nor
 * top-level and the first rule is not an end marker. No signature is passed, so no signature check
 * runs. matchesFunction accepts only an equal descriptor, which replaces the name and processor
 * test of the base class.
 */
package cn.com.solbevel;

import java.util.Arrays;

import cn.com.solbevel.util.CompareUtils;

public class InstanceCallRule extends FunctionCallRule {
    private FunctionDescriptor function;


    public InstanceCallRule(FunctionDescriptor function, BaseExpression[] args) {
        super(function.getName(), args, !function.isStaticOrTopLevel() && !startsWithWildcard(args), null);
        this.function = function;
        assert !(function instanceof IntTypeSymbol);
        assert !(function instanceof NamedFunction);
    }

    private static boolean startsWithWildcard(BaseExpression[] args) {
        if (args.length > 0 && args[0] instanceof UnknownEndMarker) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isSameAs(MatcherBase r) {
        InstanceCallRule cr = (InstanceCallRule) r;
        if (!function.equals(cr.function)) {
            return false;
        }

        // Compares each argument rule at the same position, iterating over this rule's length.
        for (int i = 0; i < args.length; i++) {
            if (!args[i].equals(cr.args[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean matchesFunction(FunctionDescriptor function) {
        // Used for both the resolution-target search and the unknown-scope path in the inherited
        // matchNode, and a null candidate is never equal.
        return this.function.equals(function);
    }

    @Override
    public int compareWith(TransitionMatcher ak) {
        int tmp = getClass().getName().compareTo(ak.getClass().getName());
        if (tmp != 0) {
            return tmp;
        }

        InstanceCallRule cr = (InstanceCallRule) ak;
        // Orders by class name, then the descriptor's own order, then the argument rules as lists.
        int diff = function.compareTo(cr.function);
        
        if (diff != 0) {
            return diff;
        }

        return CompareUtils.compareLists(Arrays.asList(args), Arrays.asList(cr.args), 1, true);
    }
}
