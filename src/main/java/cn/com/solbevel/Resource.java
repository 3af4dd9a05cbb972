package cn.com.solbevel;

/**
 * 负责处理与输入输出的抽象接口定义
 */
public interface Resource extends ReadableResource, WritableResource {
}
