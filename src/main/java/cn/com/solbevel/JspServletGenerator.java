/*
 * Writes the Java source of a servlet class in the shape Jasper gives a compiled JSP. generate
 * writes the package, the imports, the class header, the static and volatile fields with their
 * lazy getters, and the opening of _jspService. That opening covers the dispatcher and method
 * checks and the setup inside a try block, after which a subclass writes the body. generate leaves
 * the try, the method and the class open, so the caller must then call writeErrorHandling and then
 * writeClose. All output goes through the shared JavaCodeWriter, whose indent level these calls
 * raise and lower in pairs.
 */
package cn.com.solbevel;

public abstract class JspServletGenerator {

    /**
     * Must be set, as must className, before generate runs; packageName may be null or empty,
     * which just leaves out the package line.
     */
    protected JavaCodeWriter writer = null;
    protected String packageName = null;
    protected String className = null;

    /**
     * Each field name is used both in its declaration and in its lazy getter, which keeps the two
     * in step.
     */
    private final static String EL_FACTORY_FIELD = "_el_expressionfactory";
    private final static String INSTANCE_MANAGER_FIELD = "_jsp_instancemanager";
    /**
     * Closes each generated null test: "if (" + field + this suffix gives "if
     * (_el_expressionfactory == null) {".
     */
    private final static String NULL_CHECK_SUFFIX = " == null) {";

    public void generate() {
        writePackage(packageName);
        writeImportBlock();

        // print writes the indent once, and the rest of the line is appended with printRaw and
        // println, which add none.
        writer.print("public final class "); writer.printRaw(className); writer.printRaw(" extends ");
        writer.println("org.apache.jasper.runtime.HttpJspBase");
        // Written before indent(), so the four literal spaces set this continuation line apart
        // from the class header.
        writer.print("    implements org.apache.jasper.runtime.JspSourceDependent"); writer.println(" {");
        writer.indent();

        writeDependantsField();
        writeDeclaredFields();
        writeGetDependants();

        // The parameter list goes on the same line as the method name; the throws clause follows
        // on its own line.
        writer.print("public void "); writer.printRaw("_jspService"); writer.println("(" +
                            "final javax.servlet.http.HttpServletRequest request, " +
                            "final javax.servlet.http.HttpServletResponse response)");

        // Two indents put the throws clause one level deeper than the body, and the outdent then
        // leaves the writer at body level. From a class level of 4, the clause lands at 12 and the
        // body at 8.
        writer.indent();
        writer.indent();
        writer.printlnIndented("throws java.io.IOException, javax.servlet.ServletException {");
        writer.outdent();
        writer.newLine();

        // Write dispatcher type checking
        writer.printlnIndented("if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {");
        writer.indent();

        // Write OPTIONS sub-branch
        writer.printlnIndented("final java.lang.String _jspx_method = request.getMethod();");
        // OPTIONS gets only the Allow header and returns without a body.
        writer.printlnIndented("if (\"OPTIONS\".equals(_jspx_method)) {");
        writer.indent();
        writer.printlnIndented("response.setHeader(\"Allow\",\"GET, HEAD, POST, OPTIONS\");");
        writer.printlnIndented("return;");
        writer.outdent();
        writer.printlnIndented("}");

        // Write bad requests sub-branch
        writer.printlnIndented("if (!\"GET\".equals(_jspx_method) && !\"POST\".equals(_jspx_method) && !\"HEAD\".equals(_jspx_method)) {");
        writer.indent();
        writer.printlnIndented("response.setHeader(\"Allow\",\"GET, HEAD, POST, OPTIONS\");");
        writer.print("response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "); writer.println(""+
                "\"JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS\");");
        writer.printlnIndented("return;");
        writer.outdent();
        writer.printlnIndented("}");

        writer.outdent();
        writer.printlnIndented("}");
        writer.newLine();

        // Variables that the catch and finally blocks read start as null so they are assigned on
        // every path; the final ones are assigned once inside the try.
        writer.printlnIndented("final javax.servlet.jsp.PageContext pageContext;");
        writer.printlnIndented("javax.servlet.http.HttpSession session = null;");
        writer.printlnIndented("final javax.servlet.ServletContext application;");
        writer.printlnIndented("final javax.servlet.ServletConfig config;");
        writer.printlnIndented("javax.servlet.jsp.JspWriter out = null;");
        writer.printlnIndented("final java.lang.Object page = this;");
        writer.printlnIndented("javax.servlet.jsp.JspWriter _jspx_out = null;");
        writer.printlnIndented("javax.servlet.jsp.PageContext _jspx_page_context = null;");
        writer.newLine();
        writer.printlnIndented("try {");
        writer.indent();

        writer.print("response.setContentType("); writer.printRaw("\"text/html; charset=UTF-8\""); writer.println(");");
        // After the indent, the continuation line uses literal tabs. The arguments follow
        // JspFactory.getPageContext order: no error page URL, a session is needed, an 8192-byte
        // buffer, and autoflush on.
        writer.printlnIndented("pageContext = _jspxFactory.getPageContext(this, request, response,");
        writer.print("\t\t\t"); writer.printRaw("null, true, 8192, true"); writer.println(");");
        writer.printlnIndented("_jspx_page_context = pageContext;");
        writer.printlnIndented("application = pageContext.getServletContext();");
        writer.printlnIndented("config = pageContext.getServletConfig();");
        writer.printlnIndented("session = pageContext.getSession();");
        writer.printlnIndented("out = pageContext.getOut();");
        // _jspx_out keeps the original writer so the generated catch block can restore out from
        // it.
        writer.printlnIndented("_jspx_out = out;");
        writer.newLine();

        // Body output lands inside the try, after the method check, where it can use pageContext,
        // out and session.
        writeBody();
    }

    /**
     * Called with the writer one level inside the generated try; whatever it writes becomes the
     * service logic before writeErrorHandling closes the try.
     */
    protected abstract void writeBody();

    private void writeDependantsField() {
        // JspFactory.getDefaultFactory is evaluated when the generated class loads; the dependants
        // map is declared without an initializer.
        writer.printlnIndented("private static final javax.servlet.jsp.JspFactory _jspxFactory =");
        writer.printlnIndented("        javax.servlet.jsp.JspFactory.getDefaultFactory();");
        writer.newLine();
        writer.printlnIndented("private static java.util.Map<java.lang.String,java.lang.Long> "
                + "_jspx_dependants;");
        writer.newLine();
    }

    private void writeDeclaredFields() {

        // Making both fields volatile lets the double-checked initialisation in the generated
        // getters publish the assigned object to other threads.
        writer.print("private volatile javax.el.ExpressionFactory "); writer.printRaw(EL_FACTORY_FIELD); writer.println(";");
        writer.print("private volatile org.apache.tomcat.InstanceManager "); writer.printRaw(INSTANCE_MANAGER_FIELD); writer.println(";");
        writer.newLine();
    }

    private void writeGetDependants() {
        writer.printlnIndented("public java.util.Map<java.lang.String,java.lang.Long> getDependants() {");
        writer.indent();
        writer.printlnIndented("return _jspx_dependants;");
        writer.outdent();
        writer.printlnIndented("}");
        writer.newLine();
        // Members appear in the class in this order: getDependants, the two lazy getters, then
        // _jspInit and _jspDestroy.
        writeExpressionFactoryGetter();
        writeJspInit();
        writeJspDestroy();
    }

    private void writeJspInit() {
        writer.printlnIndented("public void _jspInit() {");
        // The indent and outdent cancel out, which leaves an empty method body at the current
        // level.
        writer.indent();
        writer.outdent();
        writer.printlnIndented("}");
        writer.newLine();
    }

    private void writeJspDestroy() {
        writer.printlnIndented("public void _jspDestroy() {");
        writer.indent();
        writer.outdent();
        writer.printlnIndented("}");
        writer.newLine();
    }

    private void writeExpressionFactoryGetter() {
        writer.printlnIndented("public javax.el.ExpressionFactory _jsp_getExpressionFactory() {");
        writer.indent();

        // Generated pattern: a null test without a lock, then a second test inside synchronized
        // (this), so the factory is looked up at most once for each instance.
        writer.print("if ("); writer.printRaw(EL_FACTORY_FIELD); writer.println(NULL_CHECK_SUFFIX);
        writer.indent();
        writer.printlnIndented("synchronized (this) {");
        writer.indent();
        writer.print("if ("); writer.printRaw(EL_FACTORY_FIELD); writer.println(NULL_CHECK_SUFFIX);
        writer.indent();
        writer.print(EL_FACTORY_FIELD); writer.println(" = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();");
        writer.outdent();
        writer.printlnIndented("}");
        writer.outdent();
        writer.printlnIndented("}");
        writer.outdent();
        writer.printlnIndented("}");
        writer.print("return "); writer.printRaw(EL_FACTORY_FIELD); writer.println(";");
        writer.outdent();
        writer.printlnIndented("}");
        writer.newLine();
        // The same pattern for the instance manager, which is built from the servlet config.
        writer.printlnIndented("public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {");
        writer.indent();

        writer.print("if ("); writer.printRaw(INSTANCE_MANAGER_FIELD); writer.println(NULL_CHECK_SUFFIX);
        writer.indent();
        writer.printlnIndented("synchronized (this) {");
        writer.indent();
        writer.print("if ("); writer.printRaw(INSTANCE_MANAGER_FIELD); writer.println(NULL_CHECK_SUFFIX);
        writer.indent();
        writer.print(INSTANCE_MANAGER_FIELD); writer.println(" = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());");
        writer.outdent();
        writer.printlnIndented("}");
        writer.outdent();
        writer.printlnIndented("}");
        writer.outdent();
        writer.printlnIndented("}");
        writer.print("return "); writer.printRaw(INSTANCE_MANAGER_FIELD); writer.println(";");
        writer.outdent();
        writer.printlnIndented("}");
        writer.newLine();
    }

    private void writePackage(String packageName) {
        // "".equals(null) is false, so the null check after it is still needed to skip a null
        // name.
        if (!"".equals(packageName) && packageName != null) {
            writer.printlnIndented("package " + packageName + ";");
            writer.newLine();
        }
    }

    private void writeImportBlock() {
        writer.printlnIndented("import javax.servlet.*;");
        writer.printlnIndented("import javax.servlet.http.*;");
        writer.printlnIndented("import javax.servlet.jsp.*;");
        writeCustomImports();
        writer.newLine();
    }

    /**
     * Called between the three fixed javax.servlet imports and the blank line that ends the import
     * block.
     */
    protected abstract void writeCustomImports();

    /**
     * Must follow writeBody with the writer at try-body level, because the first outdent brings
     * the catch back to the level of the try. Traced from generate: the body is at 12 and the
     * catch at 8, the nested IOException guard reaches 28, and the last outdent leaves 4 after the
     * closing brace of _jspService.
     */
    public void writeErrorHandling() {
        writer.outdent();
        writer.printlnIndented("} catch (java.lang.Throwable t) {");
        writer.indent();

        // A SkipPageException passes through untouched. For any other throwable a buffered out is
        // flushed if the response is committed and cleared otherwise, and any IOException from
        // that is ignored.
        writer.printlnIndented("if (!(t instanceof javax.servlet.jsp.SkipPageException)){");
        writer.indent();
        writer.printlnIndented("out = _jspx_out;");
        writer.printlnIndented("if (out != null && out.getBufferSize() != 0)");
        writer.indent();

        writer.printlnIndented("try {");
        writer.indent();
        writer.printlnIndented("if (response.isCommitted()) {");
        writer.indent();
        writer.printlnIndented("out.flush();");

        writer.outdent();
        writer.printlnIndented("} else {");
        writer.indent();
        writer.printlnIndented("out.clearBuffer();");
        writer.outdent();
        writer.printlnIndented("}");
        writer.outdent();
        writer.printlnIndented("} catch (java.io.IOException e) {}");
        writer.outdent();

        // When a page context exists it handles the exception; otherwise the exception is wrapped
        // in a ServletException.
        writer.printlnIndented("if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);");
        writer.printlnIndented("else throw new ServletException(t);");
        writer.outdent();
        writer.printlnIndented("}");
        writer.outdent();

        writer.printlnIndented("} finally {");
        writer.indent();
        // The finally block releases the page context on every path out of the generated method.
        writer.printlnIndented("_jspxFactory.releasePageContext(_jspx_page_context);");
        writer.outdent();
        writer.printlnIndented("}");
        writer.outdent();
        writer.printlnIndented("}");
    }

    /**
     * Closes the generated class; after writeErrorHandling, this brings the level from 4 back to
     * 0.
     */
    public void writeClose() {
        writer.outdent();
        writer.printlnIndented("}");
    }

}
