/*
 * Collects pointees as a union. First come the function-pointer constants in the expression's
 * value set. Then, for a field access, the set stored for that field is added; for a variable, the
 * set stored under its parameter index in the engine's phase progress for this function is added.
 * The LinkedHashSet keeps the order in which functions were first found.
 */
package cn.com.solbevel;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * The functions that a function-pointer expression of one function may point to: the functions a
 * method reference names, the constant values the value analysis finds, the pointees recorded for
 * a function-pointer field, and, for a parameter, the pointees that callers passed at its index.
 */
public class PointeeAnalysis {
    /** Per function, the pointees that call sites pass, keyed by argument index. */
    public static final ModelKey<FunctionDescriptor, ConcurrentMap<Integer, Set<FunctionDescriptor>>> pointerArgumentsKey = ProgramModel.mkKey("PointerArguments", AnalysisPhase.PHASE_ZERO);

    private final FunDecl function;
    private final Map<FieldMeta, Set<FunctionDescriptor>> fieldPointees;

    /** fieldPointees may be null, for an analysis that leaves fields out. */
    public PointeeAnalysis(FunDecl function, Map<FieldMeta, Set<FunctionDescriptor>> fieldPointees) {
        this.function = function;
        this.fieldPointees = fieldPointees;
    }

    public Set<FunctionDescriptor> resolvePointees(ResolvedType e) {
        Set<FunctionDescriptor> out = new LinkedHashSet<>();
        for (ConstValue value : ExpressionValueAnalyzer.resolveValueSet(e)) {
            if (value instanceof FunctionPointerConstant) {
                out.add(((FunctionPointerConstant) value).getFunction());
            }
        }
        Set<FunctionDescriptor> recorded = null;
        if (e instanceof FieldAccessExpr && fieldPointees != null) {
            // A field with no recorded entry gives null here and adds nothing.
            recorded = fieldPointees.get(((FieldAccessExpr) e).getField());
        } else if (e instanceof VarNode) {
            // A negative index, or a function whose descriptor does not resolve, skips the lookup
            // in the phase progress.
            int index = function.indexOfParam(((VarNode) e).getVarDecl());
            FunctionDescriptor descriptor = function.resolveFunMeta();
            ConcurrentMap<Integer, Set<FunctionDescriptor>> arguments = index < 0 || descriptor == null ? null
                    : AnalysisEngine.getInstance().getPhaseProgress().get(pointerArgumentsKey, descriptor);
            // The parameter's position is the key, the same key under which call sites store what
            // they pass.
            recorded = arguments == null ? null : arguments.get(index);
        }
        if (recorded != null) {
            out.addAll(recorded);
        }
        // Never null; the set is empty when nothing resolves.
        return out;
    }
}
