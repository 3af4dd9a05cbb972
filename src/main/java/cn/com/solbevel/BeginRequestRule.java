/*
 * Looks only inside a function named Application_BeginRequest whose declaring type implements
 * System.Web.HttpApplication or System.Web.IHttpModule. For that function it walks the body with a
 * NoSniffCollector and returns what it collected. For any other function the collector never runs,
 * and its results are returned as they are.
 */
package cn.com.solbevel;

import java.util.List;

public class BeginRequestRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        NoSniffCollector visitor = new NoSniffCollector(this);
        FunctionDescriptor method = src.getDefaultFunMeta();
        TypeMeta type = method.getOwner();
        if (method.getName().equals("Application_BeginRequest")
                && (implementsType(type, "System.Web.HttpApplication") || implementsType(type, "System.Web.IHttpModule"))) {
            src.accept(visitor, null);
        }
        return visitor.getResults();
    }

    @Override
    public String getId() {
        return "C56AE3F1-EB7C-4556-AEBA-20D34729267B";
    }

}
