/*
 * Matches public methods carrying System.Web.Mvc HttpPostAttribute without
 * ValidateAntiForgeryTokenAttribute. methodSignature returns true for each such method and false
 * for every other.
 */
package cn.com.solbevel;

public class HttpPostActionChecker extends SecurityRule {

    @Override
    public boolean methodSignature(FunctionDescriptor function) {
        if (function.isPublic() &&
                hasAnnotation(function, "System.Web.Mvc.HttpPostAttribute") &&
                !hasAnnotation(function, "System.Web.Mvc.ValidateAntiForgeryTokenAttribute")) {
            return true;
        }
        return false;
    }

    @Override
    public String getId() {
        return "0DF7D9D6-1933-4313-B16B-ED1899C9D7DF";
    }

}
