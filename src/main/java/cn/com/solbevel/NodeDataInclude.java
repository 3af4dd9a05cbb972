/*
 * A runtime marker annotation for classes. @Inherited makes subclasses carry it too, and it bears
 * the fastjson JSONType setting that includes nodeData.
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
@JSONType(includes="nodeData")
public @interface NodeDataInclude {
}
