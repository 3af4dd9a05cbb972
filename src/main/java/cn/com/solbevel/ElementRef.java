/*
 * Comparable handle that yields a ListElement through getElement.
 */
package cn.com.solbevel;

public interface ElementRef extends Comparable<ElementRef> {
    ListElement getElement();
}
