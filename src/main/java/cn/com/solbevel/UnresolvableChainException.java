/*
 * Thrown when a value chain has no assignment; collectValues then returns null.
 */
package cn.com.solbevel;

class UnresolvableChainException extends Exception {
}
