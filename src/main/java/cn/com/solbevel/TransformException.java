/*
 * A checked exception with no state beyond what Exception provides.
 */
package cn.com.solbevel;

class TransformException extends Exception {

}
