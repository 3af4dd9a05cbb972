/*
 * Reports calls that set X-XSS-Protection to a string other than the accepted forms, using a fresh
 * XssBlockModeCollector per declaration.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class XssBlockModeFinder extends SecurityRule {
    /**
     * Both patterns must match the whole value and allow only spaces as padding. The block pattern
     * is case-insensitive, so "1;MODE=BLOCK" passes, while a tab before the semicolon does not.
     */
    static final Pattern blockModePattern = Pattern.compile(
            "(?i)( )*1( )*;( )*mode( )*=( )*block( )*(;)?( )*");
    static final Pattern onePattern = Pattern.compile("( )*1( )*(;)?( )*");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl declaration) {
        XssBlockModeCollector collector = new XssBlockModeCollector(this);
        declaration.accept(collector, null);
        return collector.getMatches();
    }

    @Override
    public String getId() {
        return "D34F9D29-A29B-450F-BBDB-00AF24E50509";
    }
}
