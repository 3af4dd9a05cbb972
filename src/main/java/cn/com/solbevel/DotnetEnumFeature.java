/*
 * Runs a fresh EnumBoxingTransformer over each function that has a return type; its static fields
 * are state that transformer shares across runs.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class DotnetEnumFeature implements TransformFeature {

    @Override
    public boolean isApplicable(FunDecl function) {
        return function.getReturnType() != null;
    }


    @NotNull
    @Override
    public String getName() {
        return "DotnetEnumBoxing";
    }


    @Override
    public boolean apply(FunDecl function) {
        EnumBoxingTransformer transformer = new EnumBoxingTransformer(this);
        return transformer.checkEnumBoxing(function, null);
    }


    /**
     * Resolved System.Enum type, looked up once by EnumBoxingTransformer.
     */
    static TypeMeta enumBaseType = null;


    /**
     * Numbers each boxed literal's hook; never reset.
     */
    static int boxCounter = 0;


    public static final String BOX_ENUM_MARKER = "~ftfy~box~enum";


}
