/*
 * Answers two questions about ASPX pages: whether a path names one, and whether a function's
 * owning type has its page at a given template path.
 */
package cn.com.solbevel;

/**
 * Which source files are page templates (ASPX pages), and whether a function belongs to the page
 * of a given template, as its code-behind does.
 */
public final class TemplatePathUtil {

    private TemplatePathUtil() {
    }

    public static boolean isKnownType(String path) {
        // The extension test ignores case, so Default.ASPX counts; a null path gives false.
        return path != null && path.toLowerCase().endsWith(".aspx");
    }

    /**
     * True when the function's type has its page in the given template file.
     */
    public static boolean matches(FunctionDescriptor function, String template) {
        TypeMeta owner = function.getOwner();
        SourceLocation page = owner == null ? null : owner.getAspxLocation();
        // The page file is compared in its platform-neutral form with exact String equality, so
        // the template must be given in that form.
        return page != null && page.getFile() != null && page.getFile().getPlatformNeutralString().equals(template);
    }
}
