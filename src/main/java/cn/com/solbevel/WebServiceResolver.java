/*
 * Resolves a function declaration's metadata and marks the function exported when any of its used
 * types is the WebMethod attribute. A declaration without metadata is left alone.
 */
package cn.com.solbevel;

/**
 * Records the functions that a web service exposes: a function marked [WebMethod] is called from
 * outside the program.
 */
final class WebServiceResolver {

    static final String WEB_METHOD = "System.Web.Services.WebMethodAttribute";

    private WebServiceResolver() {
    }

    static void recordWebMethod(FunDecl decl) {
        FunctionDescriptor function = decl.resolveFunMeta();
        if (function == null) {
            return;
        }
        // Entries with a null type are skipped. The first match marks the function and ends the
        // loop, so markExported runs at most once per call.
        for (Environment annotation : function.getUsedTypes()) {
            if (annotation.getType() != null && WEB_METHOD.equals(SpringMvcAnalyzer.getTypeName(annotation.getType()))) {
                function.markExported();
                return;
            }
        }
    }
}
