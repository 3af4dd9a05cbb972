/*
 * Function from one P to an R.
 */
package cn.com.solbevel;

public interface Mapper<R, P> {
   R apply(P obj);
}
