/*
 * Runs an UpdateModelCallVisitor over one function and returns its matches. The visitor reads the
 * three patterns declared here.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class UpdateModelRule extends SecurityRule {

    final static Pattern updateModelPattern = Pattern.compile("(Try)?UpdateModel");
    /**
     * Matches full type names exactly: FormValueProvider, QueryStringValueProvider or
     * CookieValueProvider in System.Web.ModelBinding.
     */
    final static Pattern valueProviderPattern = Pattern.compile("System\\.Web\\.ModelBinding\\.(Form|QueryString|Cookie)ValueProvider");
    /**
     * Covers only BindRequiredAttribute and BindNeverAttribute.
     */
    final static Pattern bindAttributePattern = Pattern.compile("System\\.Web\\.ModelBinding\\.Bind(Required|Never)Attribute");
    
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        UpdateModelCallVisitor visitor = new UpdateModelCallVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "4CCB7A41-6611-4B4C-985B-FAD2796DC8EC";
    }
}
