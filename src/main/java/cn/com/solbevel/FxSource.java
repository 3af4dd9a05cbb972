/*
 * A single-method contract, so any step type can supply its path element without sharing a base
 * class.
 */
package cn.com.solbevel;

/**
 * A step of the flow that gives the list element recording it in a taint path.
 */
interface FxSource {
    ListElement getFx();
}
