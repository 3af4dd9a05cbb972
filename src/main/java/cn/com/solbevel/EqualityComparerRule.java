/*
 * Rule that reports the functions a CollectedMethodVisitor gathers, and offers
 * isProblematicComparer to judge one function by its name, its parameters and the other methods of
 * its owner type. Methods named Equal or HashCode are flagged outright. Equals, GetHashCode and
 * Finalize are flagged when they have a nonstandard parameter list and the owner declares no
 * standard form; the Equals and GetHashCode cases are spared when the owner implements a type
 * matching the comparer pattern.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class EqualityComparerRule extends SecurityRule {
    /**
     * The dots are unescaped, so each matches any character, and the .* parts let any text sit
     * between System.Collections and IEqualityComparer.
     */
    private static final Pattern comparerPattern = Pattern.compile("System.Collections.*IEqualityComparer.*");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl Fun) {
        CollectedMethodVisitor p = new CollectedMethodVisitor(this);
        Fun.accept(p, null);
        return p.getCollected();
    }

    /**
     * Returns false whenever the function has no descriptor or its descriptor has no owner type.
     */
    public boolean isProblematicComparer(FunDecl fun) {
        FunctionDescriptor method = fun.getDefaultFunMeta();
        if (method == null)
            return false;
        TypeMeta ownerType = method.getOwner();
        if (ownerType == null)
            return false;
        // The owner's full method list is fetched once and scanned by whichever overload branch
        // below applies.
        FluentList methods = ownerType.getAllMethods();

        // These two names are reported without looking at parameters, static status or the owner's
        // other methods.
        if (method.getName().equals("Equal") || method.getName().equals("HashCode")) {
            return true;
        }

        // Equals overload in a type that has no Equals(System.Object)
        if (!method.isConstructor() && method.getName().equals("Equals") && !method.isStaticOrTopLevel() && (getParameters(method).size() != 1 || (getParameters(method).size() > 0 && !"System.Object".equals(getTypeName(getParameters(method).get(0).getType()))))) {
            // Example: Equals(Point) on a type that also declares Equals(System.Object) ends here
            // with false; without such a method the check falls through to the comparer test.
            for (Iterator<FunctionDescriptor> iterator = methods.iterator(); iterator.hasNext(); ) {
                FunctionDescriptor candidate = iterator.next();
                if (candidate.getName().equals("Equals") && getParameters(candidate).size() == 1 && "System.Object".equals(getTypeName(getParameters(candidate).get(0).getType()))) {
                    return false;
                }
            }
            // A type matching the comparer pattern is exempt from the missing-override report.
            if (implementsMatchingType(ownerType, comparerPattern))
                return false;
            return true;
        }

        // GetHashCode overload in a type that has no parameterless GetHashCode
        if (method.getName().equals("GetHashCode") && getParameters(method).size() != 0) {
            // Example: GetHashCode(int) is spared when the owner also has a parameterless
            // GetHashCode.
            for (Iterator<FunctionDescriptor> iterator = methods.iterator(); iterator.hasNext(); ) {
                FunctionDescriptor candidate = iterator.next();
                if ("GetHashCode".equals(candidate.getName()) && getParameters(candidate).size() == 0) {
                    return false;
                }
            }
            if (implementsMatchingType(ownerType, comparerPattern))
                return false;
            return true;
        }

        // Finalize overload in a type that has no parameterless Finalize
        if (method.getName().equals("Finalize") && getParameters(method).size() != 0) {
            // Unlike the branches above there is no comparer exemption, and a candidate counts
            // only when its name and parameter type array are both non-null.
            for (Iterator<FunctionDescriptor> iterator = methods.iterator(); iterator.hasNext(); ) {
                FunctionDescriptor candidate = iterator.next();
                String funName = candidate.getName();
                TypeRef[] paramTypes = candidate.getParamTypes();
                if (funName != null && paramTypes != null && funName.equals("Finalize") && getParameters(candidate).size() == 0) {
                    return false;
                }
            }
            return true;
        }
        // Any other name, as well as a standard Equals(System.Object) or a parameterless
        // GetHashCode, is not flagged.
        return false;
    }

    @Override
    public String getId() {
        return "0BFFA049-05B8-4BF9-8BA4-2CEF8FD728D6";
    }
}
