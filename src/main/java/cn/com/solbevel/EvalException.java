/*
 * Package-private checked exception, declared by doEvaluate on the check classes.
 */
package cn.com.solbevel;

class EvalException extends Exception {

}
