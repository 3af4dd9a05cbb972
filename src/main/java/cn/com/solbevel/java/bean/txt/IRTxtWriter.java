/*
 * Turns a compilation-unit bean tree into line-oriented text IR and prints it to a UTF-8 file,
 * dispatching on declaration, statement, expression, location and literal types with instanceof
 * chains. Most output goes through write(String), which adds indentation or a separating space
 * based on the newline flag, and endline(), which ends the line and sets that flag again. Some
 * position markers and annotation delimiters are printed straight to out, outside that
 * bookkeeping. writeSourceInfo adds #source-file, #source-line and column markers, skips a line
 * marker when the line number has not changed, and stops for good once a SourceNoneBean
 * declaration is reached. Class declarations go to TypeSignatureGenerator, which shares the
 * PrintWriter and calls back into this writer. write(File) must run first because it is the only
 * place that sets out.
 */
package cn.com.solbevel.java.bean.txt;

import cn.com.solbevel.DataType;
import cn.com.solbevel.Language2;
import cn.com.solbevel.ModifierSet;
import cn.com.solbevel.Modifier;
import cn.com.solbevel.Operator;
import cn.com.solbevel.ProjectLogger;
import cn.com.solbevel.java.bean.AssociativeIndexBean;
import cn.com.solbevel.java.bean.CompilationUnitBean;
import cn.com.solbevel.java.bean.IndexBean;
import cn.com.solbevel.java.bean.ModifiableBean;
import cn.com.solbevel.java.bean.NodeBean;
import cn.com.solbevel.java.bean.SourceInfoBean;
import cn.com.solbevel.java.bean.TypeBean;
import cn.com.solbevel.java.bean.decl.ClassDeclBean;
import cn.com.solbevel.java.bean.decl.DeclBean;
import cn.com.solbevel.java.bean.decl.FunDeclBean;
import cn.com.solbevel.java.bean.decl.SourceNoneBean;
import cn.com.solbevel.java.bean.decl.VarDeclBean;
import cn.com.solbevel.java.bean.expression.AllocationBean;
import cn.com.solbevel.java.bean.expression.ExpressionBean;
import cn.com.solbevel.java.bean.expression.FunCallBean;
import cn.com.solbevel.java.bean.expression.FunIdentifierBean;
import cn.com.solbevel.java.bean.expression.OpExpBean;
import cn.com.solbevel.java.bean.literal.BooleanLiteralBean;
import cn.com.solbevel.java.bean.literal.CharLiteralBean;
import cn.com.solbevel.java.bean.literal.DoubleLiteralBean;
import cn.com.solbevel.java.bean.literal.FloatLiteralBean;
import cn.com.solbevel.java.bean.literal.IntLiteralBean;
import cn.com.solbevel.java.bean.literal.LiteralExpBean;
import cn.com.solbevel.java.bean.literal.LongLiteralBean;
import cn.com.solbevel.java.bean.literal.NullLiteralBean;
import cn.com.solbevel.java.bean.literal.StringLiteralBean;
import cn.com.solbevel.java.bean.location.ArrayAccessBean;
import cn.com.solbevel.java.bean.location.DereferenceBean;
import cn.com.solbevel.java.bean.location.FieldAccessBean;
import cn.com.solbevel.java.bean.location.LocationBean;
import cn.com.solbevel.java.bean.location.VarAccessBean;
import cn.com.solbevel.java.bean.statement.AssignmentStmtBean;
import cn.com.solbevel.java.bean.statement.BlockBean;
import cn.com.solbevel.java.bean.statement.CallStmtBean;
import cn.com.solbevel.java.bean.statement.DeclStatementBean;
import cn.com.solbevel.java.bean.statement.GotoBean;
import cn.com.solbevel.java.bean.statement.IfElseBean;
import cn.com.solbevel.java.bean.statement.NoOpStmtBean;
import cn.com.solbevel.java.bean.statement.ReturnStmtBean;
import cn.com.solbevel.java.bean.statement.StatementBean;
import cn.com.solbevel.java.bean.statement.ThrowStmtBean;
import cn.com.solbevel.java.bean.statement.WhileStmtBean;
import cn.com.solbevel.util.FilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 
 * 將AST寫出為IR文本。
 * 
 *
 */
public class IRTxtWriter {
	private CompilationUnitBean compilationUnitBean;
	private PrintWriter out;
	/**
	 * Starts true. compilationUnit sets it false on meeting a SourceNoneBean, and from then on
	 * writeSourceInfo prints nothing.
	 */
	private boolean includeSourceInfo = true;
	/**
	 * Starting at 0 means a node whose start line is 0 gets no #source-line marker until a
	 * different line has been printed.
	 */
	private int curLineNumber = 0; // Line number being written to the file
	/**
	 * Reassigned by writeSourceInfo whenever a node carries its own source file.
	 */
	private FilePath curFile = null; // File being written to the file
	private int indent = 0; // Indenting level
	/**
	 * When true, the next token is written after indent tabs with no leading space. endline sets
	 * it and write(String) clears it.
	 */
	private boolean newline = true; // Will print a newline before writing a token
	/**
	 * Set only while the header is written. It stays null if includeSourceInfo is already false at
	 * that point.
	 */
	private Language2 language; // Language of the source file.
	/**
	 * Shared zero-length result from getModifierTokens, so a declaration with no modifiers
	 * allocates nothing.
	 */
	private final static String[] EMPTY_TOKENS = new String[0];
	public IRTxtWriter(CompilationUnitBean bean,FilePath filePath){
		compilationUnitBean = bean;
		curFile = filePath;
	}
	
	public void write(File out)
	{
		// The PrintWriter wraps osw and is not a resource itself. Closing osw and fos at the end
		// of the block releases the file.
		try(FileOutputStream fos = new FileOutputStream(out);OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");)
		{
			this.out = new PrintWriter(osw);
			compilationUnit(compilationUnitBean);
			// PrintWriter keeps IOExceptions to itself, so failures are found only here, after the
			// whole tree is printed. checkError also flushes. The IOException thrown here and any
			// from opening the file become a RuntimeException.
			if (this.out.checkError())
				throw new IOException("Error writing IR file " + out);
		}catch(IOException e)
		{
			throw new RuntimeException("Cannot write IR file " + out, e);
		}
		
	}
	
	/**
	 * Example: with indent 2, write("a") then write("b") gives "\t\ta b". A token with an embedded
	 * "\n" does not set newline, so the text after it gets a space but no indent.
	 */
	protected void write(String s)
	{
		if (newline) {
			// Print indenting whitespace if this is the start of a line.
			for (int i = 0; i < indent; ++i)
				out.print('\t');
			out.print(s);
			newline = false;
		} else {
			// Start with a space, generally between tokens.
			out.print(' ' + s);
		}
	}
	
	private void compilationUnit(CompilationUnitBean bean)
	{
		if (includeSourceInfo) {
			write("#source-file " + curFile.getPlatformSpecificString());
			endline();
			// The bean stores the language as an ordinal of Language2. A value outside the enum
			// throws ArrayIndexOutOfBoundsException.
			language = Language2.values()[bean.getLanguage()];
			// #source-type text | JAVA | PHP...
			write("#source-type " + language);
			endline();
			writeSourceInfo(bean);
		}

		// Declarations are printed in list order. A SourceNoneBean prints nothing but turns off
		// position output for every later declaration, including classes, whose omitSourceInfo
		// flag is the negation of includeSourceInfo. Unknown types produce no output because
		// writeLog is empty.
		for (DeclBean d : bean.getDecls()) {
			if (d instanceof VarDeclBean) {
				varDecl((VarDeclBean) d);
			} else if (d instanceof FunDeclBean) {
				funDecl((FunDeclBean) d);
			} else if (d instanceof ClassDeclBean) {
				printSignaturesFromTypeMeta((ClassDeclBean) d, !includeSourceInfo);
			} else if (d instanceof SourceNoneBean) {
				// 此后不再输出源码位置信息
				includeSourceInfo = false;
			} else {
				writeLog("无法识别的声明类型");
			}
		}

	}
	
	/**
	 * Prints modifiers, return type, unique name and the full parameter declarations, then the
	 * quoted plain name, optional namespace, overrides, exceptions and annotations. It ends with
	 * either the body block or ";". The return type must be non-null because type() dereferences
	 * it.
	 */
	public void funDecl(FunDeclBean funDecl)
	{
		writeSourceInfo(funDecl);
		writeModifiers(funDecl);
		type(funDecl.getReturnType());
		write(normalize(funDecl.getUniqueName()));
		write("(");
		List<VarDeclBean> parms = funDecl.getParms();
		if (parms != null) {
			for (int i=0; i < parms.size(); ++i) {
				varDecl(parms.get(i));
				//参数如果非最后一个，以 ',' 分隔
				if (i < parms.size() - 1) {
					write(",");
				}
			}
		}
		// The comma before "..." is added only when named parameters exist, so a varargs function
		// without them prints "( ...".
		if (funDecl.isVarArg()) {
			if(parms != null && !parms.isEmpty()){
				write(",");
			}
			write("...");
		}
		write(") : ");
		write('"' + escape(funDecl.getName()) + '"');
		String namespace = funDecl.getNamespac();
		if (namespace != null && !namespace.isEmpty()) {
			write(" : \"" + escape(namespace) + "\"");
		}
		List<String> overrides = funDecl.getOverrides();
		if (overrides != null && !overrides.isEmpty()) {
			write(" :overrides: ");
			boolean first = true;
			for (String s : overrides) {
				if (!first) {
					write(", ");
				}
				first = false;
				write(escape(s));
			}
		}
		Set<TypeBean> exceptions = funDecl.getExceptions();
		// A non-null but empty exceptions set still prints the :exceptions: keyword with nothing
		// after it.
		if (exceptions != null) {
			write(" :exceptions: ");
			int count = 0;
			for (TypeBean t : exceptions) {
				if (count++ > 0)
					write(", ");
				type(t);
			}
		}
		writeSourceAnnotations(funDecl);
		if (funDecl.getBody() != null)
			block(funDecl.getBody());
		else {
			write(";");
			endline();
		}
	}
	public void block(BlockBean bean)
	{
		writeSourceInfoAndLabel(bean);
		write("{");
		endline();
		indent++;
		for (StatementBean stmt: bean.getStatements()) {
			statement(stmt);
		}
		indent--;
		// out.println() here always starts a fresh line before the marker, whatever the newline
		// flag says.
		if (bean.getSourceInfo() != null
				&& bean.getSourceInfo().getLineEnd() != curLineNumber) {
			out.println();
			out.print("#source-line "
					+ (curLineNumber = bean.getSourceInfo().getLineEnd()));
			endline();
		}
		write("}");
		endline();

	}
	
	/**
	 * Types not listed here print nothing, because writeLog is empty.
	 */
	private void statement(StatementBean statement)
	{
		// 虽然类之间存在继承关系，但还是用instanceof替代heritance来判断类别
		if (statement instanceof AssignmentStmtBean) {
			assignmentStmt((AssignmentStmtBean) statement);
		} else if (statement instanceof BlockBean) {
			block((BlockBean) statement);
		} else if (statement instanceof CallStmtBean) {
			callStmt((CallStmtBean) statement);
		} else if (statement instanceof IfElseBean) {
			ifElse((IfElseBean) statement);
		} else if (statement instanceof WhileStmtBean) {
			whileStmt((WhileStmtBean) statement);
		} else if (statement instanceof DeclStatementBean) {
			declStatement((DeclStatementBean) statement);
		} else if (statement instanceof GotoBean) {
			nstGoto((GotoBean) statement);
		} else if (statement instanceof NoOpStmtBean) {
			noOpStmt((NoOpStmtBean) statement);
		} else if (statement instanceof ReturnStmtBean) {
			returnStmt((ReturnStmtBean) statement);
		} else {
			writeLog("无法识别的语句类型");
		}
	}
	
	public void noOpStmt(NoOpStmtBean noOpStmt)
	{
		writeLabel(noOpStmt);
		write(";");
		endline();
	}
	
	/**
	 * A ThrowStmtBean reaching this method gets ":throw:" instead of ":return:". Either keyword
	 * may be followed by no expression, e.g. ":return: ;".
	 */
	private void returnStmt(ReturnStmtBean bean)
	{
		  boolean isThrow = false;
          if(bean instanceof ThrowStmtBean) isThrow = true;

          writeSourceInfoAndLabel(bean);
          if (isThrow) {
              write(" :throw: ");
          }
          else  
              write(":return:");
          ExpressionBean expr = bean.getExpr();
          if (expr != null)
              expression(expr);

          write(";");
          endline();
	}
	
	public void nstGoto(GotoBean stmt)
	{
		writeSourceInfoAndLabel(stmt);
		write(":goto:");
		write(stmt.getTargetLabel());
		write(";");
		endline();
	}
	
	private void declStatement(DeclStatementBean stmt)
	{
		writeSourceInfoAndLabel(stmt);
		varDecl(stmt.getDecl());
		write(";");
		endline();
	}
	
	/**
	 * Shape: ":while: ( pred )" followed by the body block, whose "{" stays on the same line.
	 */
	public void whileStmt(WhileStmtBean stmt)
	{
		writeSourceInfoAndLabel(stmt);
		write(":while:");
		write("(");
		expression(stmt.getPredicate());
		write(")");
		block(stmt.getBody());
	}
	
	public void assignmentStmt(AssignmentStmtBean assignStmt)
	{
		ExpressionBean lhs = assignStmt.getLhs();
		ExpressionBean rhs = assignStmt.getRhs();
		writeSourceInfoAndLabel(assignStmt);
		expression(lhs);
		write(":=:");
		expression(rhs);
		write(";");
		endline();
	}
	
	public void callStmt(CallStmtBean stmt)
	{
		writeSourceInfoAndLabel(stmt);
		funCall(stmt.getCall());
		write(";");
		endline();
	}
	
	/**
	 * With no if body, "{ }\n" is written as one token. Its embedded newline does not set the
	 * newline flag, so the next token gets a leading space and no indentation.
	 */
	public void ifElse(IfElseBean ifElse)
	{
		writeSourceInfoAndLabel(ifElse);
		write(":if:");
		write("(");
		expression(ifElse.getPredicate());
		write(")");
		if (ifElse.getIfBody() == null) {
			ProjectLogger.fine("No if body in if/else? " + ifElse.getSourceInfo());
			write("{ }\n");
		} else {
			block(ifElse.getIfBody());
		}
		if (ifElse.getElseBody() != null) {
			write(":else:");
			block(ifElse.getElseBody());
		}
	}
	
	private void expression(ExpressionBean expression)
	{
		if (expression instanceof AllocationBean) {
			allocation((AllocationBean) expression);
		} else if (expression instanceof FunCallBean) {
			funCall((FunCallBean) expression);
		} else if (expression instanceof FunIdentifierBean) {
			funId((FunIdentifierBean) expression);
		} else if (expression instanceof LiteralExpBean) {
			literalExp((LiteralExpBean) expression);
		} else if (expression instanceof OpExpBean) {
			opExp((OpExpBean) expression);
		} else if (expression instanceof LocationBean) {
			location((LocationBean) expression);
		} else {
			writeLog("无法识别的expression类型");
		}
	}
	
	private void location(LocationBean location)
	{
		if (location instanceof ArrayAccessBean) {
			arrayAccess((ArrayAccessBean) location);
		} else if (location instanceof DereferenceBean) {
			dereference((DereferenceBean) location);
		} else if (location instanceof FieldAccessBean) {
			fieldAccess((FieldAccessBean) location);
		} else if (location instanceof VarAccessBean) {
			varAccess((VarAccessBean) location);
		} else {
			writeLog("无法识别的location类型");
		}

	}
	
	/**
	 * Shape: "( <cast> ( base ) [ index ] )". Unlike other expressions, the cast goes inside the
	 * outer parentheses. A null base or index leaves that part empty.
	 */
	private void arrayAccess(ArrayAccessBean arrayAccess)
	{
		LocationBean base = arrayAccess.getBase();
		IndexBean index = arrayAccess.getIndex();
		write("(");
		writeExpressionTypeCast(arrayAccess);
		write("(");
		if (base != null)
			location(base);
		write(")");
		if (index != null)
			index(index);
		write(")");
	}
	/**
	 * The cast is written before any position marker, so "<T>" can come before the #source-line
	 * for the variable.
	 */
	private void varAccess(VarAccessBean varAccess)
	{
		writeExpressionTypeCast(varAccess);
		writeSourceInfo(varAccess);
		write(varAccess.getName());
	}
	
	/**
	 * Shape: "[ type ] ( instance ) :.: name". With a null instance, the parentheses and ":.:" are
	 * left out, giving "[ type ] name".
	 */
	private void fieldAccess(FieldAccessBean fieldAccess)
	{
		writeExpressionTypeCast(fieldAccess);
		writeSourceInfo(fieldAccess);
		write("[");
		type(fieldAccess.getType());
		write("]");
		ExpressionBean instance = fieldAccess.getInstance();
		if (instance != null) {
			write("(");
			expression(instance);
			write(")");
			write(":.:");
		}
		write(fieldAccess.getName());

	}
	/**
	 * Shape: ":*: ( base )". No cast or position marker is written for the dereference itself.
	 */
	private void dereference(DereferenceBean deref){
		write(":*: (");
        expression(deref.getBase());
        write(")");

	}
	private void opExp(OpExpBean expression)
	{
		writeExpressionTypeCast(expression);
		write("(");
		// The operator is stored as an ordinal of Operator. A null rhs marks a unary prefix form.
		// Example: a binary op with symbol "+" gives "( a + b )", and a unary op with symbol "-"
		// gives "( - a )".
		int operator = expression.getOperatorIndex();
		Operator op = Operator.values()[operator];
		ExpressionBean lhs = expression.getLhs();
		ExpressionBean rhs = expression.getRhs();
		if (rhs == null) {
			// Unary prefix operator
			write(op.getSymbol());
			expression(lhs);
		} else {
			// Binary inline operator
			expression(lhs);
			write(op.getSymbol());
			expression(rhs);
		}
		write(")");
	}
	
	public void funId(FunIdentifierBean remoteFun)
	{
		writeSourceInfo(remoteFun);
		write("->");
		write(remoteFun.getName());
	}
	
	/**
	 * String literal values are wrapped in double quotes without escaping. The int form has no
	 * space before the value ("< :int: >5"), while the long form has one ("< :long: > 5").
	 */
	public void literalExp(LiteralExpBean literalExp)
	{
		writeExpressionTypeCast(literalExp);
		if (literalExp instanceof StringLiteralBean) {
			StringLiteralBean stringLiteral = (StringLiteralBean) literalExp;
			write('"' + stringLiteral.getValue() + '"');
		} else if (literalExp instanceof BooleanLiteralBean) {
			BooleanLiteralBean boolLiteral = (BooleanLiteralBean) literalExp;
			write(":" + Boolean.toString(boolLiteral.isValue()) + ":");
		} else if (literalExp instanceof CharLiteralBean) {
			CharLiteralBean charLiteral = (CharLiteralBean) literalExp;
			write('\'' + Character.toString(charLiteral.getValue()) + '\'');
		} else if (literalExp instanceof IntLiteralBean) {
			IntLiteralBean i32Literal = (IntLiteralBean) literalExp;
			write("< :int: >" + Integer.toString(i32Literal.getValue()));
		} else if (literalExp instanceof LongLiteralBean) {
			LongLiteralBean i64Literal = (LongLiteralBean) literalExp;
			write("< :long: > " + Long.toString(i64Literal.getValue()));
		} else if (literalExp instanceof FloatLiteralBean) {
			String dtp = "< :float: >";
			FloatLiteralBean fltLiteral = (FloatLiteralBean) literalExp;
			float flitval = fltLiteral.getValue();
			// Float.toString would give "Infinity". Positive infinity is written as "+Infinity"
			// instead, and NaN as ":NaN:". Negative infinity falls through to Float.toString and
			// prints "-Infinity".
			if (Float.isInfinite(flitval) && flitval > 0) {
				dtp += "+Infinity";
			} else if (Float.isNaN(flitval)) {
				dtp += ":NaN:";
			} else {
				dtp += Float.toString(flitval);
			}
			write(dtp);
		} else if (literalExp instanceof DoubleLiteralBean) {
			DoubleLiteralBean doubleLiteral = (DoubleLiteralBean) literalExp;
			String dtp = "< :double: >";
			double dval = doubleLiteral.getValue();
			if (Double.isInfinite(dval) && dval > 0) {
				dtp += "+Infinity";
			} else if (Double.isNaN(dval)) {
				dtp += ":NaN:";
			} else {
				dtp += Double.toString(dval);
			}
			write(dtp);
		} else if (literalExp instanceof NullLiteralBean) {
			write(":null:");
		} else {
			writeLog("无法识别的常量类型");
		}
	}
	/**
	 * 获取当前函数调用要写出的名称。这个方法被设计成protected，以便子类重写。
	 */
	protected String getNameToWrite(FunCallBean fcall) {
		return fcall.getUniqueName();
	}
	/**
	 * With no pointer, a nonvirtual call prints "->name" and any other call prints "-~>name". With
	 * a pointer, the output is "--> ( ptr ) ( args )", plus ": name" after the arguments when
	 * getNameToWrite is non-null.
	 */
	public void funCall(FunCallBean funCall)
	{
		writeSourceInfo(funCall);
		writeExpressionTypeCast(funCall);
		ExpressionBean pointer = funCall.getPointer();
		if (pointer == null) {
			if (funCall.isNonvirtual()) {
				write("->");
			} else {
				write("-~>");
			}
			write(getNameToWrite(funCall));
		} else {
			write("-->");
			write("(");
			expression(pointer);
			write(")");
		}
		write("(");
		printFunCallArguments(funCall);
		write(")");
		if (funCall.getPointer() != null) {
			if (getNameToWrite(funCall) != null) {
				// Example:
				// --> (pointer) (args) : [function name]
				write(": " + getNameToWrite(funCall));
			}
		}
	}
	/**
	 * 打印funcall中的参数列表。
	 * @param funcall
	 */
	protected void printFunCallArguments(FunCallBean funcall) {
		// When argNames is non-null, it must have at least as many entries as arglist, or get(i)
		// throws. Example: names x, y with args a, b print "x: a , y: b".
		List<ExpressionBean> arglist = funcall.getArglist();
		List<String> argNames = funcall.getArgNames();
		if (null != arglist) {
			for (int i = 0; i < arglist.size(); i++) {
				if(argNames!=null){
					String argName = argNames.get(i);
					write(argName + ": ");
				}
				expression(arglist.get(i));
				if(i+1<arglist.size()){//当后面还有其他参数表达式时，加入分隔符 ,
					write(",");
				}
			}
		}
	}
	
	public void allocation(AllocationBean allocation)
	{
		writeExpressionTypeCast(allocation);
		// Ex. :new: double
		write(":new:");
		TypeBean type = allocation.getType();
		printTypeName(type);
		// A type with null array dimensions stops after the type name, so no brackets or "()" are
		// written.
		if (type.getArrayDimensions() == null)
			return;
		List<IndexBean> dimensions = allocation.getDimensions();
		// Unsized dimensions are printed as "[]" before the sized ones. Example: a type with 3
		// dimensions and one size expression n prints ":new: T [] [] [ n ]". A non-null dimension
		// count requires a non-null dimensions list.
		for (int i = 0; i < type.getArrayDimensions() - dimensions.size(); i++)
			write("[]");
		for (int i = 0; i < dimensions.size(); i++)
			index(dimensions.get(i));
		// A type whose dimension count is 0 and that has no size expressions ends with "()".
		if (dimensions.isEmpty())
			write("()");

	}
	
	private void index(IndexBean index)
	{
		boolean assoc = false;
		// Associative indexes are written in braces ("{ k }"); all other indexes use brackets ("[
		// i ]").
		if (index instanceof AssociativeIndexBean) {
			assoc = true;
		}
		if (assoc)
			write("{");
		else
			write("[");
		expression(index.getIndex());
		if (assoc)
			write("}");
		else
			write("]");
	}
	
	protected void writeExpressionTypeCast(ExpressionBean expression)
	{
		TypeBean typeCast = expression.getTypeCast();
		if (typeCast != null) {
			write("<");
			type(typeCast);
			write(">");
		}
	}

	protected void writeSourceInfoAndLabel(StatementBean stmt)
	{
		writeSourceInfo(stmt);
		writeLabel(stmt);
	}
	
	/**
	 * Each label is printed on its own line as "label :" before the statement.
	 */
	protected void writeLabel(StatementBean stmt)
	{
		List<String> labels = stmt.getLabels();
		if (labels == null)
			return;
		for (String label : labels) {
			write(label);
			write(":");
			endline();
		}
	}
	private void writeLog(String logMsg)
	{
		// 不输出日志
	}
	
	public void varDecl(VarDeclBean varDecl) {
		writeSourceInfo(varDecl);
		writeModifiers(varDecl);
		TypeBean type = varDecl.getType();
		if (type != null) {
			type(type);
		} else {
			// The trailing space in "ANYTYPE " plus the separator that write adds before the next
			// token leaves a double space.
			write("ANYTYPE ");
		}
		String name = varDecl.getName();
		if (name != null) {
			write(name);
		}
		writeSourceAnnotations(varDecl);

	}
	/**
	 * For each pair, this prints ":[[:" on a new tab-indented line directly to out, then the left
	 * block, then the right expression with its position, then ":]]:" and a newline. The direct
	 * prints do not change the newline flag.
	 */
	final void writeSourceAnnotations(DeclBean varDecl) {
		if (varDecl == null)
			return;
		List<Pair<BlockBean, ExpressionBean>> annotations = varDecl.getAnnotations();
		if (annotations == null)
			return;
		for (Pair<BlockBean, ExpressionBean> pair : annotations) {			
			out.print("\n\t:[[:");
			block(pair.getLeft());
			writeSourceInfo(pair.getRight());
			expression(pair.getRight());
			out.println(":]]:");
		}
	}
	/**
	 * A type with a return type is written as a function type: "ret ( arg , arg )". Any other type
	 * is written by name. Then ":*:" is added per pointer level and "[]" per array dimension.
	 * Example: an int primitive with pointer depth 1 and two dimensions gives ":int: :*: [] []".
	 */
	public void type(TypeBean type) {
		// Print return type
		TypeBean returnType = type.getReturnType();
		if (returnType != null) {
			type(returnType);
			write("(");
			List<TypeBean> funArgs = type.getFunArgs();
			if (funArgs != null) {
				for (int i = 0; i < funArgs.size(); ++i) {
					type(funArgs.get(i));
					if (i < funArgs.size() - 1) {
						write(",");
					}
				}
			}
			write(")");
		} else {
			printTypeName(type);
		}
		if (type.getPointerDepth() != null) {
			for (int i = 0; i < type.getPointerDepth(); ++i) {
				write(":*:");
			}
		}
		if (type.getArrayDimensions() != null) {
			for (int i = 0; i < type.getArrayDimensions(); ++i) {
				write("[]");
			}
		}
	}
	
	protected void printTypeName(TypeBean varType_leaf) {
		String name = varType_leaf.getName();
		Integer primitiveType = varType_leaf.getPrimitiveType();
		// A name takes precedence over a primitive ordinal. If neither is present, "ANYTYPE " is
		// used.
		if (name != null) {
			write(normalize(name));
		} else if (primitiveType != null) {
			writePrimitiveType(primitiveType);
		} else {
			write("ANYTYPE ");
		}
	}
	
	protected final void writePrimitiveType(Integer type) {
		write(getPrimitiveTypeString(DataType.values()[type]));
	}
	/**
	 * Converts from our primitive type data to the string used by AIH.
	 * 
	 * 
	 */
	public static final String getPrimitiveTypeString(DataType kind) {
		// Multi-word kinds return one string holding several space-separated tokens, such as
		// ":unsigned: :long: :long:".
		switch (kind) {

		case INT:
			return ":int:";
		case SHORT:
			return ":short:";
		case LONG:
			return ":long:";
		case BYTE:
			return ":byte:";
		case CHAR:
			return ":char:";
		case BOOLEAN:
			return ":boolean:";
		case DOUBLE:
			return ":double:";
		case FLOAT:
			return ":float:";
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
		case USHORT:
			return ":unsigned: :short:";
		case UINT:
			return ":unsigned: :int:";
		case ULONG:
			return ":unsigned: :long:";
		case ULONGLONG:
			return ":unsigned: :long: :long:";
		case LONGDOUBLE:
			return ":long: :double:";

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
			// With assertions disabled, an unmapped kind returns null, and write then prints the
			// text "null".
			assert false;
			return null;
		}
	}

	static String escape(String s){
		return s;
	}
	protected static String normalize(String type_name) {
		String unc = null;
		// Brackets are rewritten only in names containing "~Unknown~Type~". Example:
		// "x[~Unknown~Type~]" becomes "x_~Unknown~Type~~". All other names pass through unchanged.
		if (type_name.indexOf("~Unknown~Type~") != -1) {
			unc = type_name.replace('[', '_').replace(']', '~');
			return unc;
		} else {
			unc = type_name;
			return unc;
		}
	}
	
	/**
	 * Static entry point that lets TypeSignatureGenerator, in the same package, reach the private
	 * writeModifiers(ModifiableBean).
	 */
	static void writeModifiers(IRTxtWriter writer, ModifiableBean i) {
		writer.writeModifiers(i);
	}

	private void writeModifiers(ModifiableBean modifiable) {
		ModifierSet flags = readModifiers(modifiable);
		writeModifiers(flags);
	}
	/**
	 * Each entry is an ordinal of Modifier; a null list yields ModifierSet.EMPTY.
	 */
	private ModifierSet readModifiers(ModifiableBean modifiable) {
		ModifierSet flags = ModifierSet.EMPTY;
		List<Integer> modifiers = modifiable.getModifiers();
		if (modifiers != null) {
			for (int m : modifiers) {
				// A modifier ordinal outside Modifier's range throws
				// ArrayIndexOutOfBoundsException.
				flags = flags.with(Modifier.values()[m]);
			}
		}
		return flags;
	}

	private void writeModifiers(ModifierSet flags) {
		String[] tokens = getModifierTokens(flags);
		write(tokens);
	}

	private void write(String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			write(strings[i]);
		}
	}
	/**
	 * Tokens always appear in this fixed order, whatever the order of the stored modifier list.
	 * WEBSERVICE is written as ":remote:". Example: STATIC and PUBLIC give [":public:",
	 * ":static:"].
	 */
	public final static String[] getModifierTokens(ModifierSet flags) {
		List<String> list = new ArrayList<String>();

		if (flags.hasAll(Modifier.PRIVATE))
			list.add(":private:");
		if (flags.hasAll(Modifier.PROTECTED))
			list.add(":protected:");
		if (flags.hasAll(Modifier.PUBLIC))
			list.add(":public:");

		if (flags.hasAll(Modifier.ABSTRACT))
			list.add(":abstract:");
		if (flags.hasAll(Modifier.FINAL))
			list.add(":final:");
		if (flags.hasAll(Modifier.SERIALIZABLE))
			list.add(":serializable:");
		if (flags.hasAll(Modifier.STATIC))
			list.add(":static:");
		if (flags.hasAll(Modifier.STRICTFP))
			list.add(":strictfp:");
		if (flags.hasAll(Modifier.SYNCHRONIZED))
			list.add(":synchronized:");
		if (flags.hasAll(Modifier.TRANSIENT))
			list.add(":transient:");
		if (flags.hasAll(Modifier.VIRTUAL))
			list.add(":virtual:");
		if (flags.hasAll(Modifier.VOLATILE))
			list.add(":volatile:");
		if (flags.hasAll(Modifier.WEBSERVICE))
			list.add(":remote:");
		if (flags.hasAll(Modifier.NATIVE))
			list.add(":native:");
		if (flags.hasAll(Modifier.EXTERN))
			list.add(":extern:");
		if (flags.hasAll(Modifier.ENUM))
			list.add(":enum:");
		if (flags.hasAll(Modifier.ANNOTATION))
			list.add(":annotation:");
		if (flags.hasAll(Modifier.SYNTHETIC))
			list.add(":synthetic:");
		if (flags.hasAll(Modifier.INTERFACE))
			list.add(":interface:");

		if (!list.isEmpty()) {
			String ret[] = new String[list.size()];
			list.toArray(ret);
			return ret;
		} else {
			return EMPTY_TOKENS;
		}
	}	
	
	public void writeSourceInfo(NodeBean node) {

		if (!includeSourceInfo)
			return;

		/* Exp:#source-line 1147 */
		SourceInfoBean info = node.getSourceInfo();
		if (info == null) {
			return;
		}
		// Markers come in this order: file line (only when the node names a file), then the line
		// marker (only when the start line differs from curLineNumber), then the column.
		FilePath file = info.getSourceFile();

		if (file != null) {
			curFile = file;
			// This goes through write with an embedded "\n". If the newline flag is set, indent
			// tabs come before that "\n".
			write("\n#source-file " + file.getPlatformSpecificString());
			endline();
		}

		if (info != null && info.getLineStart() != curLineNumber) {
			out.println();
			out.print("#source-line " + (curLineNumber = node.getSourceInfo().getLineStart()));
			endline();
		}

		int col = getColumnNumber(node);
		if (col != -1) {
			out.print(" #"+col+"# ");
		}

	}
	
	/**
	 * -1 means "write no column" and is returned only for CFML. Any other language, including a
	 * null one, reads columnStart from the node's SourceInfoBean.
	 */
	protected int getColumnNumber(NodeBean n) {
		if (this.language == Language2.CFML) {
			return (-1);
		} else {
			return (n.getSourceInfo().getColumnStart());
		}
	}

	/**
	 * This is the only place the newline flag is set back to true.
	 */
	private void endline() {
		out.println();
		newline = true;
	}

	private void printSignaturesFromTypeMeta(ClassDeclBean bean, boolean omitSourceInfo) {
		// A new generator is made for each class, sharing this writer's PrintWriter. Its direct
		// prints and its calls back into write() go into one stream in call order.
		new TypeSignatureGenerator(out, this).printTypeSignature(bean, omitSourceInfo);
	}
}
