/*
 * Four kinds of comment, kept apart by their syntax and where they sit.
 */
package cn.com.solbevel;

public enum CommentKind
{
    DOC_COMMENT,
    MULTI_LINE_COMMENT,
    HTML_COMMENT,
    LINE_END_COMMENT;
}
