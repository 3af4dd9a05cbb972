/*
 * How CallPrinter treats argument slot 0: as a call qualifier, an assignment target, an ordinary
 * printed argument, or skipped.
 */
package cn.com.solbevel;

enum QualifierKind
{
    CALL, ASSIGN, NONE, IGNORE
}
