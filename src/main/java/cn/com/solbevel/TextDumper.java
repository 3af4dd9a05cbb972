/*
 * Walks a program tree through the visitor callbacks and writes each node as line-oriented text
 * built from colon-delimited keywords such as ":class:", ":if:" and ":return:". Output goes to a
 * PrintWriter set up by writeTo, writeFile or the stream methods. generate stores it in the out
 * field, starts the traversal at root, calls finish, and then closes the writer. All printing
 * shares the indent and atLineStart state: printText puts tabs before the first token on a line
 * and a single space before each later one, and newLine resets that. When emitSourceLines is set,
 * emitLocation adds #source-file and #source-line markers, remembering the last file and line so a
 * marker appears only when the value changes.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 将AST以文本的形势输出
 */
public class TextDumper implements NodeVisitor<Object, Object> {

    /**
     * Reports failures to open or close the target file in writeFile, which logs them instead of
     * rethrowing.
     */
    private static final Logger logger = Logger.getLogger(TextDumper.class);

    /**
     * Tree whose accept call starts every generation pass.
     */
    protected ProgramNode root;

    /**
     * When true, emitLocation and the Block and CompilationUnit visits write source markers; false
     * unless the three-argument constructor sets it.
     */
    protected boolean emitSourceLines = false;

    /**
     * When true, the FunDecl visit ends each function after its signature with ";" and never
     * visits the node from getReturnType.
     */
    protected boolean prototypeOnly = false;

    /**
     * Gates all three template-argument printers, so turning it off removes both the "< >" text
     * and the wrapping parentheses.
     */
    private boolean showTypeParams = true;

    /**
     * Read only by printHeader; the EmptyList visit calls printLabel directly and so ignores this
     * flag.
     */
    private boolean showLabels = true;

    /**
     * Writer for the current pass; generate assigns it and closes it at the end, so each pass
     * needs a fresh writer.
     */
    protected PrintWriter out;

    /**
     * Number of tab characters written before the first token of a line; Block and ClassDecl raise
     * it by one around their children and lower it again afterwards.
     */
    protected int indent = 0;

    /**
     * True at construction and after each newLine; printText reads it to choose between writing
     * the indentation and writing a separating space.
     */
    private boolean atLineStart = true;

    private SourceLocation location;

    private int lastSourceLine = 0;

    /**
     * Starts as null, so the first located node always emits #source-file, since equals(null) is
     * false for a non-null file.
     */
    private FilePath lastSourceFile = null;

    /**
     * Set from the compilation unit's language and printed once as its #source-type marker.
     */
    private Language2 currentType;

    /**
     * Shared zero-length result that modifierKeywords returns when no modifier is present, so no
     * new array is allocated in that case.
     */
    private static final String[] EMPTY = new String[0];

    private Map<Integer, Map<String, SymbolEntry>> entryTable = new HashMap<>();

    /**
     * Leaves emitSourceLines and prototypeOnly false, which gives plain output with full function
     * bodies.
     */
    public TextDumper(ProgramNode root) {
        this.root = root;
    }

    /**
     * Sets both output flags once; they are read on every pass and have no setters.
     */
    public TextDumper(ProgramNode root, boolean emitSourceLines, boolean prototypeOnly) {
        this.root = root;
        this.emitSourceLines = emitSourceLines;
        this.prototypeOnly = prototypeOnly;
    }

    /**
     * Wraps the StringWriter; generate closes the PrintWriter and with it the StringWriter, which
     * has no effect on a StringWriter, so its toString still returns the text afterwards.
     */
    public void writeTo(StringWriter writer) {
        generate(new PrintWriter(writer));
    }

    /**
     * Hook run after the traversal and before the writer is closed; it does nothing here, and an
     * override can append trailing output.
     */
    protected void finish() {
    }

    /**
     * The try/finally closes the writer even when a visit throws. Closing a PrintWriter also
     * closes whatever it wraps.
     */
    protected void generate(PrintWriter out) {
        try {
            this.out = out;
            // The context starts as null. The PairNode, Link, TerminalStatement and WrapperNode
            // visits print a non-null context in place of a child node.
            root.accept(this, null);
            finish();
        } finally {
            out.close();
        }
    }

    /**
     * The FileOutputStream constructor truncates an existing file. If opening fails, the
     * IOException is logged, stream stays null and nothing is written. Otherwise generate has
     * already closed the stream through its writer before the finally block closes it again.
     */
    public void writeFile(File file, boolean autoFlush) {
        OutputStream stream = null;

        try {
            stream = new FileOutputStream(file);
            this.writeStreamAutoFlush(stream, autoFlush);
        } catch (IOException ex) {
            logger.error(new StringBuilder("写入文件").append(file.getName()).append("异常:").toString(), ex);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    logger.error(new StringBuilder("关闭文件").append(file.getName()).append("异常:")
                            .toString(), ex);
                }
            }
        }
    }

    public void writeStream(OutputStream stream) {
        this.writeStreamAutoFlush(stream, false);
    }

    /**
     * Encodes as UTF-8, which every Java platform must support, so the catch branch falls back to
     * the platform default encoding only in theory. A PrintWriter with autoFlush flushes on
     * println, printf and format, not on print.
     */
    public void writeStreamAutoFlush(OutputStream stream, boolean autoFlush) {
        try {
            out = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"), autoFlush);
        } catch (UnsupportedEncodingException ex) {
            // Throws only when assertions are enabled; otherwise execution continues with the
            // fallback writer.
            assert false;
            out = new PrintWriter(stream);
        }

        generate(out);
    }

    /**
     * Affects only later passes; the value is read while nodes are printed.
     */
    public void setShowTypeParams(boolean show) {
        this.showTypeParams = show;
    }

    /**
     * Takes effect on the next statement header printed through printHeader.
     */
    public void setShowLabels(boolean show) {
        this.showLabels = show;
    }

    /**
     * Example: with indent 2 and atLineStart true, printText("a") then printText("b") writes two
     * tabs, then "a b". Every token after the first on a line is preceded by exactly one space,
     * even when the token itself starts with one.
     */
    protected void printText(String s) {
        if (atLineStart) {
            for (int i = 0; i < indent; i++) {
                out.print('\t');
            }
            out.print(s);
            atLineStart = false;
        } else {
            out.print(' ' + s);
        }
    }

    /**
     * Prints each entry as a separate token, so entries end up separated by single spaces on the
     * current line.
     */
    protected void printTexts(String[] ss) {
        for (int i = 0; i < ss.length; i++) {
            printText(ss[i]);
        }
    }

    /**
     * Ends the line and makes the next printText write indentation again.
     */
    protected void newLine() {
        out.println();
        atLineStart = true;
    }

    public void emitLocation(ProgramNode node) {
        if (!emitSourceLines) {
            return;
        }

        // A node without a location or file produces no markers at all, not even its id.
        SourceLocation loc = node.getLocation();
        if (loc == null || loc.getFile() == null) {
            return;
        }

        if (!loc.getFile().equals(lastSourceFile)) {
            printText("#source-file " + (lastSourceFile = loc.getFile()).getPlatformSpecificString());
            newLine();
        }

        // out.println is called directly, so the marker starts on its own line even when tokens
        // are already pending, and indentation is skipped because atLineStart is bypassed.
        if (loc != null && loc.getLine() != lastSourceLine) {
            out.println();
            out.print("#source-line " + (lastSourceLine = node.getLocation().getLine()));
            newLine();
        }

        // The "\n" is embedded in the token rather than sent through newLine, so atLineStart stays
        // false and the next token still gets a leading space and no indentation.
        SourceLocation storedLoc = node.getStoredLocation();
        if (storedLoc != null) {
            printText("#aux-source-file " + storedLoc.getFile().getPlatformSpecificString() + "\n");
            printText("#aux-source-line " + storedLoc.getLine() + "\n");
        }

        // The id comes from sourceLineOf, which here returns the node's end line; -1 means no id.
        // It is written straight to out, so spacing and atLineStart are not updated.
        int id = sourceLineOf(node);
        if (id != -1) {
            out.print(" #" + id + "# ");
        }

    }

    /**
     * Unlike the node overload, this one does not check emitSourceLines and writes no auxiliary or
     * id markers. Line -1 suppresses both the file marker and the line marker.
     */
    public void emitLocation(SourceLocation loc) {
        if (loc.getLine() == -1) {
            return;
        }
        if (!loc.getFile().equals(lastSourceFile)) {
            printText("#source-file " + (lastSourceFile = loc.getFile()).getPlatformSpecificString());
            newLine();
        }

        if (loc != null && loc.getLine() != lastSourceLine) {
            out.println();
            out.print("#source-line " + (lastSourceLine = loc.getLine()));
            newLine();
        }
    }

    /**
     * Location markers come before the label, so a label always follows the #source-line marker
     * for its statement.
     */
    protected void printHeader(Statement statement) {
        this.emitLocation((ProgramNode) statement);
        if (showLabels) {
            printLabel(statement);
        }
    }

    /**
     * A label prints as "name :" on its own line; a null label prints nothing.
     */
    protected void printLabel(Statement statement) {
        String label = statement.getLabel();
        if (label != null) {
            printText(label);
            printText(":");
            newLine();
        }
    }

    /**
     * Prints the optional "< cast >" prefix, ":new:" and the owner; the children themselves are
     * not visited here, and "()" is added only when there are none.
     */
    @Override
    public Object visit(NestedNode node, Object c) {
        this.printTemplateArgs(node, c);
        this.printText(":new:");
        node.getOwner().accept(this, c);
        if (node.getChildren().isEmpty()) {
            this.printText("()");
        }
        return null;
    }

    /**
     * Prints nothing and returns null, as do the BinaryExpr, Declaration, ResolvedType,
     * Expression, ProgramNode and Statement visits below.
     */
    @Override
    public Object visit(BinaryNode node, Object c) {
        return null;
    }

    /**
     * Produces one line such as "x :=: y ;", with location markers before the target.
     */
    @Override
    public Object visit(Assignment node, Object c) {
        this.emitLocation((ProgramNode) node);
        ((ProgramNode) node.getTarget()).accept(this, c);
        printText(":=:");
        ((ProgramNode) node.getValue()).accept(this, c);
        printText(";");
        newLine();
        return null;
    }

    /**
     * The cast selects the UnaryNode overload at compile time, so the node prints in the
     * parenthesised operator form.
     */
    @Override
    public Object visit(OperatorExpression node, Object c) {
        return this.visit((UnaryNode) node, c);
    }

    /**
     * Children print one tab deeper between "{" and "}" lines, each on its own line.
     */
    @Override
    public Object visit(Block node, Object c) {
        emitLocation((ProgramNode) node);
        printText("{");
        newLine();
        indent++;
        node.acceptChildren(this, c);
        indent--;
        if( emitSourceLines && node.getLocation() != null && node.getLocation().getLine() != lastSourceLine ){
            out.println();
            out.print( "#source-line " + (lastSourceLine = node.getLocation().getLine()) );
            newLine();
        }
        printText("}");
        newLine();
        return null;
    }

    /**
     * Prints the children inline and ends them with ";" and a newline, without braces or extra
     * indentation.
     */
    @Override
    public Object visit(SingleChildBlock node, Object c) {
        this.emitLocation((ProgramNode) node);
        ((ProgramNode) node).acceptChildren(this, c);
        printText(";");
        newLine();
        return null;
    }

    /**
     * Prints ":catch: ( ... )" for a catch-all, or the exception variable inside the parentheses,
     * then the catch block.
     */
    @Override
    public Object visit(TryCatch node, Object c) {
        this.emitLocation((ProgramNode) node);
        printText(":catch: (");
        if (node.isEllipsis()) {
            printText("...");
        } else {
            node.getExceptionVariable().accept(this, c);
        }
        printText(")");
        node.getCatchBlock().accept(this, c);
        return null;
    }

    /**
     * Layout: handler, ":class:", full name, ":extends:" supertypes, ":implements:" interfaces,
     * the quoted type-ref name (empty quotes when there is none), the quoted simple name, and then
     * members in an indented brace block.
     */
    @Override
    public Object visit(ClassDecl node, Object c) {
        this.emitLocation((ProgramNode) node);
        this.printText(node.getHandler().toString());
        this.printText(":class:");
        this.printText(node.getFullName());
        this.printText(":extends:");
        for (CompositeNode type : (List<CompositeNode>) node.getSuperTypes()) {
            type.accept(this, c);
            // printText adds its own separating space, so this token puts two spaces after each
            // listed type.
            this.printText(" ");
        }
        this.printText(":implements:");
        for (CompositeNode type : (List<CompositeNode>) node.getInterfaces()) {
            type.accept(this, c);
            this.printText(" ");
        }

        this.printText(":");
        this.printText('"' + (node.getTypeRef() == null ? "" : node.getTypeRef().getName()) + '"');
        this.printText(":");
        this.printText('"' + node.getSimpleName() + '"');
        this.printText("{");
        newLine();
        indent++;
        ((ProgramNode) node).acceptChildren(this, c);
        indent--;
        printText("}");
        newLine();
        return null;
    }

    /**
     * Expects a located node with a file when emitSourceLines is set. Setting lastSourceFile
     * directly stops the emitLocation call below from writing the file marker a second time.
     */
    @Override
    public Object visit(CompilationUnit node, Object c) {
        if (emitSourceLines) {
            printText("#source-file " + (lastSourceFile = node.getLocation().getFile()).getPlatformSpecificString());
            newLine();
            currentType = node.getLanguage();
            printText("#source-type " + currentType);
            newLine();
            this.emitLocation((ProgramNode) node);
        }
        // Children are visited whether or not markers are enabled.
        node.acceptChildren(this, c);
        return null;
    }

    @Override
    public Object visit(BinaryExpr node, Object c) {
        return null;
    }

    @Override
    public Object visit(Declaration node, Object c) {
        return null;
    }

    /**
     * Prints the children inline and ends them with ";" and a newline.
     */
    @Override
    public Object visit(Binding2 node, Object c) {
        this.emitLocation(node);
        node.acceptChildren(this, c);
        printText(";");
        newLine();
        return null;
    }

    @Override
    public Object visit(ResolvedType node, Object c) {
        return null;
    }

    /**
     * Shape: "[ type ] ( receiver ) :.: name". When the type is missing, "UnknownType" fills the
     * brackets, and the receiver part is left out when there is none. With a shown cast, the whole
     * access is wrapped in "( < cast > ... )".
     */
    @Override
    public Object visit(FieldAccessExpr node, Object c) {
        this.emitLocation(node);
        this.openTemplateArgs(node, c);
        this.printText("[");
        if (node.getNameNode() != null) {
            node.getNameNode().accept(this, c);
        } else {
            printText("UnknownType");
        }
        this.printText("]");
        if (node.getReceiver() != null) {
            this.printText("(");
            node.getReceiver().accept(this, c);
            this.printText(")");
            this.printText(":.:");
        }
        printText(node.getReferencedName());
        this.closeTemplateArgs(node, c);
        return null;
    }

    /**
     * Prints handler, name node and quoted class name, then " :=: " and the node returned by
     * getJsDoc when that is non-null, and ends with ";".
     */
    @Override
    public Object visit(FieldDecl node, Object c) {
        this.emitLocation(node);
        printText(node.getHandler().toString());
        node.getNameNode().accept(this, c);

        printText( "\""+node.getClassName()+"\"");
        LiteralExpression initializer = node.getJsDoc();
        if (initializer != null) {
            printText(" :=: ");
            initializer.accept(this, c);
        }
        printText(";");
        newLine();
        return null;
    }

    /**
     * Prints "->" and the referenced name, without arguments.
     */
    @Override
    public Object visit(FunRefExpr node, Object c) {
        this.emitLocation(node);
        printText("->");
        printText(node.getReferencedName());
        return null;
    }

    /**
     * Prefers the raw name and falls back to the referenced name only when the raw name is null.
     */
    protected String resolveName(FunctionCall call) {
        if (call.getRawName() != null) {
            return call.getRawName();
        } else {
            return call.getReferencedName();
        }
    }

    /**
     * Picks one of three call heads by runtime type: "-->" with the enclosing node in parentheses
     * for FunCallExpr, "-@>" with the referenced name for NamedNode, otherwise "-~>" for explicit
     * calls or "->" with resolveName. The argument list and any alternative calls follow.
     */
    @Override
    public Object visit(FunctionCall node, Object c) {
        this.emitLocation((ProgramNode) node);
        this.printTemplateArgs(node, c);
        if (node instanceof FunCallExpr) {
            printText("-->");
            printText("(");
            node.getEnclosingNode().accept(this, c);
            printText(")");
        } else if (node instanceof NamedNode) {
            printText("-@>");
            printText(node.getReferencedName());
        } else {
            printText(node.isExplicit() ? "-~>" : "->");
            printText(resolveName(node));
        }
        printText("(");
        this.printArguments(node.getArguments(), node.getStringArgs(), c);
        printText(")");
        this.printAltCalls(node.getAltCalls(), c);
        return null;
    }

    @Override
    public Object visit(ValueHolderNode node, Object c) {
        this.printText("/* Altcall:");
        this.visit((FunctionCall) node, c);
        printText("*/");
        return null;
    }

    /**
     * When argNames is non-null it must have at least as many entries as args. Example: args x, y
     * with names ["a", null] print "a : x , y".
     */
    public void printArguments(List<Expression> args, List<String> argNames, Object c) {
        for (int i = 0; i < args.size(); i++) {
            if (argNames != null && argNames.get(i) != null) {
                printText(argNames.get(i));
                printText(":");
            }
            args.get(i).accept(this, c);
            if (i + 1 < args.size()) {
                printText(",");
            }
        }
    }

    /**
     * Each alternative call is dispatched through accept, which reaches the ValueHolderNode visit
     * for these nodes.
     */
    private void printAltCalls(Iterable<ValueHolderNode> iterable, Object c) {
        for (ValueHolderNode altCall : iterable) {
            altCall.accept(this, c);
        }
    }

    /**
     * Delegates so FunCallExpr nodes get the "-->" head chosen in the FunctionCall visit.
     */
    @Override
    public Object visit(FunCallExpr node, Object c) {
        return this.visit((FunctionCall) node, c);
    }

    @Override
    public Object visit(NamedNode node, Object c) {
        // Casting through Object lets the conversion compile. It throws ClassCastException at run
        // time if the node is not a FunctionCall.
        return this.visit((FunctionCall) ((Object) node), c);
    }

    /**
     * Signature layout: handler, name node, quoted sanitized key, "( params )", " : " quoted name,
     * optional quoted owner, and optional ":exceptions:" list. Then either ";" or the node from
     * getReturnType.
     */
    @Override
    public Object visit(FunDecl node, Object c) {
        this.emitLocation(node);
        this.printText(node.getHandler().toString());
        node.getNameNode().accept(this, c);
        printText( "\""+this.sanitize(node.getKey())+"\"");
        this.printText("(");
        List params = node.getNestedDecls();
        for (int i = 0; i < params.size(); i++) {
            ((VariableDeclaration) params.get(i)).accept(this, c);
            if (i < params.size() - 1) {
                printText(",");
            }
        }
        // When isStatic is true, "..." is appended as a final parameter entry, with a comma only
        // if real parameters came before it.
        if (node.isStatic()) {
            if (!params.isEmpty()) {
                printText(",");
            }
            printText("...");
        }
        printText(") : ");
        printText("\""+node.getName()+"\"");
        String s = node.getOwner();
        if (s != null && !s.isEmpty()) {
            printText(" : \"" + s + "\"");
        }
        List exceptions = node.getArgDecls();
        if (exceptions.isEmpty() == false) {
            printText(" :exceptions: ");
            int i = 0;
            for (CompositeNode exceptionType : (List<CompositeNode>) exceptions) {
                // The post-increment puts ", " before every exception type except the first.
                if (i++ > 0) {
                    printText(", ");
                }
                exceptionType.accept(this, c);
            }
        }

        if (prototypeOnly) {
            printText(";");
            newLine();
        } else {
            // A null result from getReturnType ends the declaration with ";", just as
            // prototypeOnly does.
            if (node.getReturnType() != null) {
                node.getReturnType().accept(this, c);
            } else {
                printText(";");
                newLine();
            }
        }
        return null;
    }

    /**
     * Produces one line: ":goto: name ;".
     */
    @Override
    public Object visit(LabelNode node, Object c) {
        this.emitLocation((ProgramNode) node);
        this.printText(":goto:");
        this.printText(node.getLabelName());
        this.printText(";");
        newLine();
        return null;
    }

    /**
     * A non-null context is printed instead of the condition and must be a String, or the cast
     * throws. The same context is passed on to both branches.
     */
    @Override
    public Object visit(PairNode node, Object c) {
        this.emitLocation((ProgramNode) node);
        this.printText(":if:");
        this.printText("(");
        if (c != null) {
            this.printText((String) c);
        } else {
            node.initialize().accept(this, c);
        }
        this.printText(")");
        node.getSecond().accept(this, c);
        if (node.getThird() != null) {
            printText(":else:");
            node.getThird().accept(this, c);
        }
        return null;
    }

    /**
     * Reuses the PairNode layout, including the ":else:" branch.
     */
    @Override
    public Object visit(TripleNode node, Object c) {
        return this.visit((PairNode) node, c);
    }

    /**
     * Each kind gets its own marker. Example: INT 5 prints "< :int: >5", while LONG 5 prints "<
     * :long: > 5" with a space after the marker.
     */
    @Override
    public Object visit(LiteralExpression node, Object c) {
        this.printTemplateArgs(node, c);
        switch (node.kind()) {
        case STRING:
            // The text is escaped before quoting, so embedded quotes and control characters do not
            // break the quoted token.
            this.printText('"' + ExpressionNames.escapeJava(node.getText()) + '\"');
            break;
        case CHAR:
            this.printText('\'' + ExpressionNames.escape(Character.toString(node.charValue()), true) + '\'');
            break;
        case BOOLEAN:
            this.printText(":" + Boolean.toString(node.booleanValue()) + ":");
            break;
        case INT:
            this.printText("< :int: >" + Integer.toString(node.intValue()));
            break;
        case LONG:
            this.printText("< :long: > " + Long.toString(node.longValue()));
            break;
        case FLOAT:
            this.printText("< :float: >" + Float.toString(node.floatValue()));
            break;
        case DOUBLE:
            this.printText("< :double: >" + Double.toString(node.doubleValue()));
            break;
        case NULL:
            this.printText(":null:");
            break;
        case CLASS:
            this.printText("-> ~classliteral( <");
            // Dimension expressions come from a freshly built FluentArrayList; when it holds none,
            // every array level prints as "[]".
            this.printArrayType(((ClassLiteral) node).classType(), new FluentArrayList(), 0, c);
            this.printText("> :null:)");
            break;
        default:
            // Any kind without a case prints nothing; the assert trips only when assertions are
            // enabled.
            assert (false);
            break;
        }
        return null;
    }

    @Override
    public Object visit(Expression node, Object c) {
        return null;
    }

    /**
     * A pointer element type is parenthesised so that the "[ ]" suffix applies to the whole
     * pointer type.
     */
    @Override
    public Object visit(ArrayTypeNode node, Object c) {
        if (node.getLeft() instanceof PointerType) {
            this.printText("(");
        }
        this.printTemplateArgs(node, c);
        node.getLeft().accept(this, c);
        if (node.getLeft() instanceof PointerType) {
            this.printText(")");
        }
        this.printText("[");
        node.getRight().accept(this, c);
        this.printText("]");
        return null;
    }

    /**
     * Same layout as ArrayTypeNode, but braces enclose the index instead of brackets.
     */
    @Override
    public Object visit(IndexedAccess node, Object c) {
        if (node.getLeft() instanceof PointerType) {
            this.printText("(");
        }
        this.printTemplateArgs(node, c);
        node.getLeft().accept(this, c);
        if (node.getLeft() instanceof PointerType) {
            this.printText(")");
        }
        this.printText("{");
        node.getRight().accept(this, c);
        this.printText("}");
        return null;
    }

    @Override
    public Object visit(PointerType node, Object c) {
        // The opening "( < cast >" must be matched by the closeTemplateArgs call at the end, and
        // both test the same condition.
        this.openTemplateArgs(node, c);
        this.printText(":*: ");
        // simple names and field accesses need no parentheses
        boolean flag = !(node.getPointedType() instanceof FieldAccessExpr)
                && !(node.getPointedType() instanceof VarNode);
        if (flag) {
            this.printText("(");
        }
        // All children are printed, inside parentheses unless the pointed type is a
        // FieldAccessExpr or VarNode.
        node.acceptChildren(this, c);
        if (flag) {
            this.printText(")");
        }
        this.closeTemplateArgs(node, c);
        return null;
    }

    @Override
    public Object visit(ProgramNode node, Object c) {
        return null;
    }

    @Override
    public Object visit(BlockExpression node, Object c) {
        return this.visit((FieldAccessExpr) node, c);
    }

    /**
     * Prints only the label and ";". It calls printLabel directly, so no location markers are
     * written and showLabels is not consulted.
     */
    @Override
    public Object visit(EmptyList node, Object c) {
        this.printLabel(node);
        printText(";");
        newLine();
        return null;
    }

    /**
     * Constant nodes print in prefix form, "( op ( operand ) )"; the others print infix, "(
     * operand op alternate )".
     */
    @Override
    public Object visit(UnaryNode node, Object c) {
        this.printTemplateArgs(node, c);
        printText("(");
        if (node.isConstant()) {
            printText(node.getSymbol().getText());
            printText("(");
            node.getOperand().accept(this, c);
            printText(")");
        } else {
            node.getOperand().accept(this, c);
            printText(node.getSymbol().getText());
            node.getAlternate().accept(this, c);
        }
        printText(")");
        return null;
    }

    /**
     * A non-null context is printed in place of the children. Children are visited with a null
     * context, so that text cannot replace conditions further down.
     */
    @Override
    public Object visit(TerminalStatement node, Object c) {
        this.emitLocation((ProgramNode) node);
        printText(":return:");
        if (c != null) {
            printText(" " + c);
        } else {
            node.acceptChildren(this, null);
        }
        printText(";");
        newLine();
        return null;
    }

    @Override
    public Object visit(Statement node, Object c) {
        return null;
    }

    /**
     * Member references print in the same "[ type ] ( receiver ) :.: name" layout as field
     * accesses.
     */
    @Override
    public Object visit(MemberReference node, Object c) {
        return this.visit((FieldAccessExpr) node, c);
    }

    /**
     * Mirrors the ":return:" visit with ":throw:": the context replaces the children, and the
     * children get a null context.
     */
    @Override
    public Object visit(WrapperNode node, Object c) {
        this.emitLocation((ProgramNode) node);
        this.printText(":throw:");
        if (c != null) {
            this.printText(" " + c);
        } else {
            node.acceptChildren(this, null);
        }

        this.printText(";");
        this.newLine();
        return null;
    }

    /**
     * Prints ":try:", the target, each catch clause in order, and ":finally:" with the tail only
     * when hasCallTail is true.
     */
    @Override
    public Object visit(CallNode node, Object c) {
        this.emitLocation((ProgramNode) node);
        this.printText(":try:");
        node.getCallTarget().accept(this, c);
        for (TryCatch catchClause : node.getCallArguments()) {
            catchClause.accept(this, c);
        }
        if (node.hasCallTail()) {
            printText(":finally:");
            node.getCallTail().accept(this, c);
        }

        return null;
    }

    /**
     * Class types print their qualified name, replaced by the source name only when this dumper is
     * a SourcePrinter and that name is non-null, and are then sanitized. Any other kind of type
     * prints "ANYTYPE " with a trailing space.
     */
    protected void printType(TypeRef type) {
        if (type instanceof ClassType) {
            String s = type.getTypeMeta().getQualifiedName();
            if (this instanceof SourcePrinter) {
                String originalName = type.getTypeMeta().getSourceName();
                if (originalName != null) {
                    s = originalName;
                }
            }
            printText(this.sanitize(s));
        } else if (type instanceof PrimitiveParamType) {
            printPrimitiveType(type.getDataType());
        } else if (type instanceof ArrayParamType) {
            printText(((ArrayParamType) type).getName());
        } else {
            printText("ANYTYPE ");
        }
    }

    /**
     * Container nodes print the handler, source and "( members )", which relies on every container
     * also being a ContainerTypeNode. Other nodes print their formula through printArrayType,
     * starting at depth 0.
     */
    @Override
    public Object visit(CompositeNode node, Object c) {
        printText(node.getHandler().toString());
        if (node.isContainer()) {
            node.getSource().accept(this, c);
            printText("(");

            List list = ((ContainerTypeNode) node).getWrappedList();
            for (int i = 0; i < list.size(); i++) {
                ((CompositeNode) list.get(i)).accept(this, c);
                if (i < list.size() - 1) {
                    printText(",");
                }

            }
            printText(")");
        } else {
            this.printArrayType(node.getFormula(), node.getElements(), 0, c);
        }
        return null;
    }

    /**
     * The recursion prints the innermost type first and writes the bracket pairs while it unwinds.
     * Example: int[][] with dims [d0, null] prints "int", then "[ ]" for depth 1, then "[ d0 ]"
     * for depth 0. Levels past the end of dims print "[]". Delegating types print their target and
     * then ":&*:" or ":*:" without raising the depth.
     */
    protected void printArrayType(TypeRef type, List<ResolvedType> dims, int depth, Object c) {
        if (type instanceof ArrayTypeBase) {
            printArrayType(((ArrayTypeBase) type).getElement(), dims, depth + 1, c);
            if (depth < dims.size()) {
                ResolvedType dim = dims.get(depth);
                printText("[");
                if (dim != null) {
                    dim.accept(this, c);
                }
                printText("]");
            } else {
                printText("[]");
            }
        } else if (type instanceof DelegatingType) {
            printArrayType(((DelegatingType) type).getTarget(), dims, depth, c);
            if (type instanceof ReferenceType) {
                printText(":&*:");
            } else {
                printText(":*:");
            }
        } else {
            printType(type);
        }
    }

    /**
     * Prefix-only variant: it prints "< cast >" with no closing part to pair.
     */
    protected void printTemplateArgs(ResolvedType node, Object c) {
        if (this.showTypeParams && node.hasTypeCast()) {
            this.printText("<");
            node.getTypeCast().accept(this, c);
            this.printText(">");
        }
    }

    protected void openTemplateArgs(ResolvedType node, Object c) {
        if (this.showTypeParams && node.hasTypeCast()) {
            this.printText("(");
            this.printText("<");
            node.getTypeCast().accept(this, c);
            this.printText(">");
        }
    }

    /**
     * Closes the parenthesis that openTemplateArgs opened under the same condition.
     */
    protected void closeTemplateArgs(ResolvedType node, Object c) {
        if (this.showTypeParams && node.hasTypeCast()) {
            this.printText(")");
        }
    }

    @Override
    public Object visit(UnaryExpression node, Object c) {
        // Unary expressions print in the UnaryNode prefix or infix form.
        return this.visit((UnaryNode) node, c);
    }

    @Override
    public Object visit(CastNode node, Object c) {
        // Cast nodes print through the TerminalStatement visit, so their output starts with
        // ":return:".
        return this.visit((TerminalStatement) node, c);
    }

    /**
     * Prints the referenced name, wrapped in "( < cast > ... )" when a type cast is shown.
     */
    @Override
    public Object visit(VarNode node, Object c) {
        this.emitLocation(node);
        this.openTemplateArgs(node, c);
        this.printText(node.getReferencedName());
        this.closeTemplateArgs(node, c);
        return null;
    }

    /**
     * Prints the scope node, then the name. ";" follows only for a direct child of a
     * CompilationUnit; in parameter lists the FunDecl visit supplies the separating commas.
     */
    @Override
    public Object visit(VariableDeclaration node, Object c) {
        this.emitLocation((ProgramNode) node);
        node.getScope().accept(this, c);
        this.printText(node.getName());
        if (node.getParent() instanceof CompilationUnit) {
            this.printText(";");
        }
        return null;
    }

    /**
     * Like the ":if:" form, a non-null String context replaces the condition; the tail node
     * follows the parentheses.
     */
    @Override
    public Object visit(Link node, Object c) {
        this.emitLocation((ProgramNode) node);
        this.printText(":while:");
        this.printText("(");
        if (c != null) {
            this.printText((String) c);
        } else {
            node.initialize().accept(this, c);
        }
        this.printText(")");
        node.getTail().accept(this, c);
        return null;
    }

    /**
     * Goes through printText, so indentation and spacing apply; the static overload below writes
     * straight to a given writer.
     */
    protected final void printModifiers(ModifierSet modifiers) {
        printTexts(modifierKeywords(modifiers));
    }

    /**
     * The keyword may contain several space-separated words, such as ":unsigned: :int:", which are
     * printed as one token.
     */
    protected final void printPrimitiveType(DataType primitiveType) {
        printText(primitiveTypeKeyword(primitiveType));
    }

    /**
     * Replaces brackets in names that contain the marker name.
     */
    protected static String sanitize(String s) {
        String ignored = null;
        // Names without the marker return unchanged. Names containing it get '[' replaced by '_'
        // and ']' by '~', so "a[b]" becomes "a_b~".
        int indexOf = s.indexOf(UnknownTypeMeta.ensureSuperTypes().getQualifiedName());
        int count = 0;
        if (indexOf == -1) {
            return s;
        } else {
            return s.replace('[', '_').replace(']', '~');
        }
    }

    /**
     * Writes a space before every word and no line end, so the output starts with a space and
     * callers end the line.
     */
    public static void printWords(PrintWriter writer, String[] ss) {
        for (int i = 0; i < ss.length; i++) {
            writer.print(" " + ss[i]);
        }
    }

    public static final void printModifiers(PrintWriter writer, ModifierSet modifiers) {
        printWords(writer, modifierKeywords(modifiers));
    }

    /**
     * Keywords come out in this fixed order whatever the set holds. Example: a set with STATIC and
     * PRIVATE yields [":private:", ":static:"].
     */
    public static final String[] modifierKeywords(ModifierSet modifiers) {
        ArrayList list = new ArrayList();
        if (modifiers.hasAll(Modifier.PRIVATE)) {
            list.add(":private:");
        }
        if (modifiers.hasAll(Modifier.PROTECTED)) {
            list.add(":protected:");
        }
        if (modifiers.hasAll(Modifier.PUBLIC)) {
            list.add(":public:");
        }
        if (modifiers.hasAll(Modifier.ABSTRACT)) {
            list.add(":abstract:");
        }
        if (modifiers.hasAll(Modifier.FINAL)) {
            list.add(":final:");
        }
        if (modifiers.hasAll(Modifier.SERIALIZABLE)) {
            list.add(":serializable:");
        }
        if (modifiers.hasAll(Modifier.STATIC)) {
            list.add(":static:");
        }
        if (modifiers.hasAll(Modifier.STRICTFP)) {
            list.add(":strictfp:");
        }
        if (modifiers.hasAll(Modifier.SYNCHRONIZED)) {
            list.add(":synchronized:");
        }
        if (modifiers.hasAll(Modifier.TRANSIENT)) {
            list.add(":transient:");
        }
        if (modifiers.hasAll(Modifier.VIRTUAL)) {
            list.add(":virtual:");
        }
        if (modifiers.hasAll(Modifier.VOLATILE)) {
            list.add(":volatile:");
        }
        if (modifiers.hasAll(Modifier.NATIVE)) {
            list.add(":native:");
        }
        if (modifiers.hasAll(Modifier.SYNTHETIC)) {
            list.add(":synthetic:");
        }
        if (!list.isEmpty()) {
            String[] ss = new String[list.size()];
            list.toArray(ss);
            return ss;
        } else {
            return EMPTY;
        }
    }

    /**
     * Writes the keyword with no leading space and no line end.
     */
    public static void printPrimitiveType(PrintWriter writer, DataType primitiveType) {
        writer.print(primitiveTypeKeyword(primitiveType));
    }

    /**
     * Multi-word types map to one string of space-separated keywords, and SQL types carry a
     * ":sql:" prefix.
     */
    public static String primitiveTypeKeyword(DataType primitiveType) {
        switch (primitiveType) {
        case INT:
            return ":int:";
        case SHORT:
            return ":short:";
        case LONG:
            return ":long:";
        case INT128:
            return ":int128:";
        case BYTE:
            return ":byte:";
        case CHAR:
            return ":char:";
        case CHAR16:
            return ":char16:";
        case CHAR32:
            return ":char32:";
        case WCHAR:
            return ":wchar:";
        case BOOLEAN:
            return ":boolean:";
        case DOUBLE:
            return ":double:";
        case FLOAT:
            return ":float:";
        case FLOAT128:
            return ":float128:";
        case HALF:
            return ":half:";
        case VOID:
            return ":void:";
        case NULL:
            return "_UnknownType~";
        case VARCHAR:
            return ":sql:varchar:";
        case VARCHAR2:
            return ":sql:varchar2:";
        case NUMBER:
            return ":sql:number:";
        case NATURAL:
            return ":sql:natural:";
        case REAL:
            return ":sql:real:";
        case DATE:
            return ":sql:date:";
        case BINARY_INTEGER:
            return ":sql:binary_integer:";
        case LONGLONG:
            return ":long: :long:";
        case UCHAR:
            return ":unsigned: :char:";
        case UCHAR16:
            return ":unsigned: :char16:";
        case UCHAR32:
            return ":unsigned: :char32:";
        case UWCHAR:
            return ":unsigned :wchar:";
        case USHORT:
            return ":unsigned: :short:";
        case UINT:
            return ":unsigned: :int:";
        case ULONG:
            return ":unsigned: :long:";
        case ULONGLONG:
            return ":unsigned: :long: :long:";
        case UINT128:
            return ":unsigned: :int128:";
        case LONGDOUBLE:
            return ":long: :double:";
        case SIZE_TYPE:
            return ":size_t:";
        case RAW:
            return ":sql:raw:";
        case LONG_RAW:
            return ":sql:long raw:";
        case DECIMAL:
            return ":sql:decimal:";
        case BLOB:
            return ":sql:blob:";
        case CLOB:
            return ":sql:clob:";
        case NCLOB:
            return ":sql:nclob:";
        case BFILE:
            return ":sql:bfile:";
        case LONG_CHAR:
            return ":sql:long:";
        case NCHAR:
            return ":sql:nchar:";
        case NVARCHAR2:
            return ":sql:nvarchar2:";
        case TIMESTAMP:
            return ":sql:timestamp:";
        case INTERVAL_YEAR:
            return ":sql:interval year:";
        case INTERVAL_DAY:
            return ":sql:interval day:";
        case ROWID:
            return ":sql:rowid:";
        case UROWID:
            return ":sql:urowid:";
        case CURSOR:
            return ":sql:cursor:";

        default:
            // When assertions are disabled, an unmapped value returns null, which printText writes
            // as "null".
            assert (false) : primitiveType.toString();
            return null;
        }
    }

    /**
     * Supplies the id that emitLocation writes after a node's markers; returning -1 suppresses it.
     */
    protected int sourceLineOf(ProgramNode node) {
        return node.getEndLine();
    }
}
