package cn.com.solbevel;

public class Pair2<T> extends Base{
    /**
     * Both arguments must share one common subtype S of T.
     */
    public <S extends T> Pair2(S l,S r){
    }
}
