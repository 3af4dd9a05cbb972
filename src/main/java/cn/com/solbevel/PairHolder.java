/*
 * Declares a generic holder whose constructor accepts two values of one subtype of T and stores
 * neither.
 */
package cn.com.solbevel;

public class PairHolder<T> extends Base{
    /**
     * Both arguments must share one common subtype S of T.
     */
    public <S extends T> PairHolder(S l,S r){
    }
}
