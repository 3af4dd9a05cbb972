/*
 * Runtime-visible, inherited marker for types; its fastjson JSONType meta-annotation makes
 * ResultSerializer the serializer for any annotated type.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@JSONType(serializer = ResultSerializer.class)//指定序列化器
public @interface SerializerAnnotation {
}
