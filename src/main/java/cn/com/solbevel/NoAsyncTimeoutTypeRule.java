/*
 * Matches a type through matchesType when the type is non-null, passes isMarkedOrNot and carries
 * the System.Web.Mvc NoAsyncTimeoutAttribute. In every other case it returns false.
 */
package cn.com.solbevel;

public class NoAsyncTimeoutTypeRule extends SecurityRule {

    /**
     * 入口点
     *
     * @param type: 当前处理的类
     * @return: 标记 [NoAsyncTimeout] 
     */
    @Override
    public boolean matchesType(TypeMeta type) {
        if (type == null || !type.isMarkedOrNot()) return false;
        if (!this.hasAnnotation(type, "System.Web.Mvc.NoAsyncTimeoutAttribute")) return false;
        return true;
    }
    
    @Override
    public String getId() {
        return "90A18F16-93A6-4E36-B001-2C57F4711200";
    }

}
