/*
 * Describes a type pattern as a base name plus array and pointer depths. The name is parsed once
 * in the constructor by peeling decorations off both ends. matches tests a TypeRef against the
 * pattern, checking pointer depth only for C-family languages. compareWith gives a total order by
 * class name, base name, array depth, then pointer depth, and equals and hashCode use the same
 * three fields.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 用于匹配规则的类型描述信息.
 */
public class DecoratedType implements TypeDescriptor {

    /** 去除数组访问和指针后的类型名称. */
    private String baseName;
    /** 数组访问深度(例如: []为1层, [][]为2层). */
    private int arrayDepth;
    /** 指针定义深度(例如: *为1层, **为2层). */
    private int pointerDepth;

    /**
     * Null fullName throws NullPointerException; an empty name stays empty with both depths 0.
     */
    public DecoratedType(String fullName) {
        String name = fullName;
        int arrayDepth = 0;
        int pointerDepth = 0;

        // Trailing decorations are removed first, and "*" and "&" both count as pointer depth. For
        // example, "int*[]" loses "[]" (array 1) then "*" (pointer 1), leaving "int".
        while (name.endsWith("*") || name.endsWith("&") || name.endsWith("[]")) {
            if (name.endsWith("[]")) {
                arrayDepth++;
                name = name.substring(0, name.length() - 2);
            } else {
                pointerDepth++;
                name = name.substring(0, name.length() - 1);
            }
        }

        // Leading decorations are then removed the same way, so "&&x" becomes base "x" with
        // pointer depth 2.
        while (name.startsWith("*") || name.startsWith("&") || name.startsWith("[]")) {
            if (name.startsWith("[]")) {
                arrayDepth++;
                name = name.substring(2);
            } else {
                pointerDepth++;
                name = name.substring(1);
            }
        }
        this.baseName = name;
        this.arrayDepth = arrayDepth;
        this.pointerDepth = pointerDepth;
    }

    /**
     * Orders first by runtime class name so that different implementations never reach the
     * DecoratedType cast. Ties then go to the base name, array depth and pointer depth. For
     * example, "int[]" against "int[][]" returns 1 - 2 = -1.
     */
    public int compareWith(@NotNull TypeDescriptor o) {
        if (this == o) {
            return 0;
        }

        int cmp = CompareUtils.compareNames(getClass().getName(), o.getClass().getName(), 1);
        if (cmp != 0) {
            return cmp;
        }

        DecoratedType other = (DecoratedType) o;
        cmp = CompareUtils.compareNames(baseName, other.baseName, 1);
        if (cmp != 0) {
            return cmp;
        }

        cmp = arrayDepth - other.arrayDepth;
        if (cmp != 0) {
            return cmp;
        }

        cmp = pointerDepth - other.pointerDepth;
        if (cmp != 0) {
            return cmp;
        }

        return 0;
    }

    /**
     * 转换为字符串.
     * 
     * @return 字符串表示
     */
    @Override
    public String toString() {
        // Pointers print before arrays and "&" prints as "*", so "int&" gives "int*" and "[]int"
        // gives "int[]".
        StringBuilder sb = new StringBuilder();
        sb.append(baseName);
        for (int i = 0; i < pointerDepth; i++) {
            sb.append("*");
        }
        for (int i = 0; i < arrayDepth; i++) {
            sb.append("[]");
        }
        return sb.toString();
    }

    /**
     * 检测类型是否与给定的类型描述相符.
     * 
     * @param other
     *            待检测类型
     * @param language
     *            编程语言
     * @return 是否相符
     */
    @Override
    public boolean matches(final TypeRef other, Language2 language) {
        // Array depth and base name are always compared, with exact case-sensitive equality;
        // pointer depth counts only when language.isCFamily() is true.
        TypeRef o = other.getCanonical();

        // 指针深度、数组维度或类型名称不同
        if (   (   language.isCFamily() && pointerDepth != o.getPointerDepth())
            || arrayDepth != o.getArrayDepth()
            || !baseName.equals(o.getBaseName())) {
            return false;
        }

        return true;
    }

    /**
     * 比较是否相同.
     * 
     * @param o
     *            待比较对象
     * @return 是否相同
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DecoratedType)) {
            return false;
        }

        DecoratedType other = (DecoratedType) o;
        // Uses the same fields as hashCode, so equal objects hash alike.
        if (   !CompareUtils.equalValues(baseName, other.baseName)
            || arrayDepth != other.arrayDepth
            || pointerDepth != other.pointerDepth) {
            return false;
        }

        return true;
    }

    /**
     * 计算哈希值.
     * 
     * @return 哈希值
     */
    @Override
    public int hashCode() {
        HashBuilder hb = new HashBuilder(19, 29);
        return hb.append(baseName)
                 .appendInt(arrayDepth)
                 .appendInt(pointerDepth)
                 .getHash();
    }

	@Override
	public int compareTo(TypeDescriptor o) {
		// Delegates so that sorting by the Comparable contract uses the same order as compareWith.
		return compareWith(o);
	}
}
