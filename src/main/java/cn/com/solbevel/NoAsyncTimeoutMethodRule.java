/*
 * Matches a function through methodSignature when its descriptor carries the System.Web.Mvc
 * NoAsyncTimeoutAttribute. A null descriptor does not match, and getId supplies the identifier.
 */
package cn.com.solbevel;

public class NoAsyncTimeoutMethodRule extends SecurityRule {

    /**
     * 入口点
     *
     * @param fun: 当前处理的函数
     * @return: 标记 [NoAsyncTimeout] 
     */
    @Override
    public boolean methodSignature(FunctionDescriptor fun) {
        if (fun == null) return false;
        if (!this.hasAnnotation(fun, "System.Web.Mvc.NoAsyncTimeoutAttribute")) return false;
        return true;
    }
    
    @Override
    public String getId() {
        return "7F2CB6DF-0206-432B-94FD-393C5AB3AC37";
    }

}
