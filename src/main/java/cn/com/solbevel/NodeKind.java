package cn.com.solbevel;

/**
 * The type of node of interest to a matcher
 */
public enum NodeKind {
    UNKNOWN,
    ACCESS,
    ASSIGNMENT,
    //  比较
    COMPARISON,
    DECLARATION,
    DEREFERENCE,
    //  函数调用
    FUNCTION_CALL,
    //  引用
    REFERENCE,
    RETURN,
    //  作用域结束
    END_SCOPE,
    END_FUNCTION,
    CAST,
    FIELD,
    OPERATOR;
}

// End NodeKind.java
