package cn.com.solbevel;

/**
 * Looks up a Declaration by name, with getEnclosingScope returning another KindResolver.
 */
public interface KindResolver {

    Declaration findKind(String name);


    KindResolver getEnclosingScope();
}
