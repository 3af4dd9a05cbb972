/*
 * Declares the one query that every index symbol answers: what kind of symbol it is.
 */
package cn.com.solbevel;

/**
 * A symbol of the cross-reference index: a class, package, annotation, variable or typedef.
 */
public interface Symbol {

    Kind getKind();
}
