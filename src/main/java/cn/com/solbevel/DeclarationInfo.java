/*
 * Read-only view of one declaration: its name, source span, modifiers, kind, language, source text
 * and associated types.
 */
package cn.com.solbevel;

public interface DeclarationInfo {

	String getName();

	int getStartLine();

	int getEndLine();

	int getStartColumn();
	
	int getEndColumn();

	boolean isStatic();

	boolean isFinal();

	boolean isAbstract();

	boolean isPublic();

	boolean isDeprecated();
	
	CommentKind getKind();

	Language2 getLanguage();

	boolean isSynthetic();

	String getSourceText();

	boolean isInterface();

	boolean isEnum();

	Symbol getExpression();

	Location2 getType();

	Location2 getReturnType();

}
