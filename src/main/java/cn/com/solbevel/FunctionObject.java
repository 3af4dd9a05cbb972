package cn.com.solbevel;

// 函数类的基类
public class FunctionObject {
}
