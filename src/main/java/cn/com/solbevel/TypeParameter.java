/*
 * Holds a type variable's name and its list of bounds. The single-name constructor gives
 * java.lang.Object as the sole bound, so erase on a signature always has a first bound to use for
 * such parameters. toString renders forms like "T extends A & B".
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * for 类型变量，无论是在泛型类（接口）的定义处还是在泛型方法的方法参数（返回值也算）处，都可以
 * for 创建泛型modle
 * for：类的泛型modle和类型（例如：ArrayList<TypeArgument> v），与传入modle和实参的类型有相关性
 * 
 * 映射：TypeVariable（JVM）：具有名称name和边界bounds a variable with a particular name and zero more bounds（界限）
 */
public class TypeParameter {

    private String        name;
    private List<TypeArgument> bounds;

    public TypeParameter(String name) {
        this(name, TypeArgument.of("java.lang.Object"));
    }

    public TypeParameter(String name, TypeArgument bound) {
        this.name = name;
        this.bounds = new ArrayList<TypeArgument>();
        this.bounds.add(bound);
    }

    /**
     * Keeps the list as given and may receive an empty one, in which case toString prints just the
     * name.
     */
    public TypeParameter(String name, List<TypeArgument> bounds) {
        this.name = name;
        this.bounds = bounds;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a copy, so callers cannot change the stored bounds.
     */
    public List<TypeArgument> getBounds() {
        return new ArrayList<TypeArgument>(bounds);
    }

    public TypeParameter copy() {
        return new TypeParameter(name, new ArrayList<TypeArgument>(bounds));
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(name);
        if (!bounds.isEmpty()) {
            b.append(" extends ");
            b.append(ListJoiner.join(bounds, " & "));
        }
        return b.toString();
    }
}
