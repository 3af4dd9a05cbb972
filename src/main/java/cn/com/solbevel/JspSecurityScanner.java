/*
 * Checks JSP and HTML markup with the Jericho parser, one file at a time from the project's
 * getJarFiles set, advancing the CONTENT progress phase per file. Rules are fetched once at
 * construction, and a null rule turns its check off. scanFile walks every element once for hidden
 * inputs, form tags, HTML comments, password or to-do words in comments, password-named inputs
 * with a non-password type, and Struts tags. It then makes two recursive passes from the top-level
 * elements for form checks. Findings go to Issue.reportIssueBasic with a row/column range.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;
import net.htmlparser.jericho.StartTagType;
import net.htmlparser.jericho.TagType;

import org.apache.commons.lang.StringUtils;

public class JspSecurityScanner {
    private ProjectScan project;
    private TypeIds hiddenInputRule;
    /**
     * Matched against the whole lower-cased tag name, so hidden, inputhidden and prefixed forms
     * like s:hidden or html:inputhidden qualify, while hiddenfield does not.
     */
    private Pattern hiddenInputPattern = Pattern.compile("(.+:)?(hidden|inputhidden)");
    private TypeIds formRule;
    /**
     * Whole-name match on the lower-cased tag: form or any prefixed form such as s:form or
     * html:form, but not formx.
     */
    private Pattern formPattern = Pattern.compile("(.+:)?form");
    private TypeIds htmlCommentRule;
    /**
     * Comment bodies that match one of these server-side include keywords escape the HTML comment
     * rule; without DOTALL, a body containing a line break never matches.
     */
    private Pattern ssiDirectivePattern = Pattern.compile(".*#config.*|.*#echo.*|.*#elif.*|.*#else.*|.*#endif.*|.*#exec.*|.*#flastmod.*|.*#fsize.*|.*#if.*|.*#include.*|.*#printenv.*|.*#set.*");
    /**
     * Exempts Internet Explorer conditional comments, e.g. a body starting [if lt IE 9]> or one
     * containing <![endif]; DOTALL lets the .* span lines.
     */
    private Pattern ieConditionalPattern = Pattern.compile(".*\\[if(\\s)+(gt|gte|lt|lte|!)?(\\s)*IE.*|.*<!\\[endif\\].*", Pattern.DOTALL);
    private TypeIds passwordCommentRule;
    /**
     * Case-insensitive: passwd, password or passphrase, then an optional full-width colon, colon,
     * equals sign or hyphen, optional whitespace and at least one non-space character. The greedy
     * leading .* makes each find() land on the last qualifying word of the line where the match
     * starts; group 1 is that word.
     */
    private static Pattern passwordAssignmentPattern = Pattern.compile("(?i).*(pass(wd|word|phrase))\\s*(：|:|=|-)?\\s*\\S+");
    /**
     * Tested on the whole match: it exempts a hit whose text ends in the Chinese word for
     * password, e.g. Password：密码.
     */
    private static Pattern passwordExemptPattern = Pattern.compile("(?i).*(pass(wd|word|phrase))\\s*(：|:|=|-)?.*密码\\s*");
    /**
     * Case-insensitive containment of passwd, password or passphrase, applied to input name values
     * and to name attributes inside GET forms.
     */
    private static Pattern passwordNamePattern = Pattern.compile("(?i).*(pass(wd|word|phrase)).*");
    private TypeIds todoCommentRule;
    private static Pattern todoCommentPattern = Pattern.compile("(?i).*\\b(bug|hack|fixme|later|todo)(：|:|\\s).*");
    private TypeIds inputPasswordRule;
    private TypeIds formSubmitRule;
    private TypeIds getFormRule;
    private TypeIds i18nRule;
    private TypeIds strutsValueRule;
    private TypeIds strutsKeyRule;
    private TypeIds textSearchRule;
    /**
     * Submit values containing register, login, logon, or the Chinese words for login, register or
     * checkout, in any case.
     */
    private static Pattern loginPattern = Pattern.compile("(?i).*(register|login|logon|登录|注册|结账).*");

    /**
     * Looks up each rule once; any rule the repository returns as null leaves its check disabled
     * for every file.
     */
    public JspSecurityScanner(ProjectScan project) {
        this.project = project;
        this.hiddenInputRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdN);
        this.formRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdM);
        this.htmlCommentRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdL);
        this.passwordCommentRule = RuleLoader.getRuleRepository().getRule(TypeIds.passwordInComment);
        this.todoCommentRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdH);
        this.inputPasswordRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdI);
        this.formSubmitRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdJ);
        this.getFormRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdK);
        this.i18nRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdP);
        this.strutsValueRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdQ);
        this.strutsKeyRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdR);
        this.textSearchRule = RuleLoader.getRuleRepository().getRule(TypeIds.knownIdS);
    }

    /**
     * Steps progress once per file after scanFile returns; scanFile logs its own read and parse
     * errors, so a failing file still counts as a step, while an OutOfMemoryError escapes before
     * endPhase.
     */
    public void scanAll() {
        Set allFiles = project.getJarFiles();
        ScanProgress.beginCountedPhase(ScanPhase.CONTENT, allFiles.size());

        for (cn.com.solbevel.util.SourceFile f : (Set<cn.com.solbevel.util.SourceFile>) allFiles) {
            scanFile(f);
            ScanProgress.step();
        }

        ScanProgress.endPhase();
    }

    private int[] getElementPosition(Source src, Element el) {
        return getRangePosition(src, el.getBegin(), el.getEnd());
    }

    /**
     * Converts two character offsets into {beginRow, beginColumn, endRow, endColumn} through the
     * parsed Source, the array form Issue.reportIssueBasic takes.
     */
    private int[] getRangePosition(Source src, int start, int end) {
        int[] pos = new int[4];
        pos[0] = src.getRow(start);
        pos[1] = src.getColumn(start);
        pos[2] = src.getRow(end);
        pos[3] = src.getColumn(end);
        return pos;
    }

    private void scanFile(cn.com.solbevel.util.SourceFile file) {
        // Filled in document order from taglib directives, so a Struts tag is checked only if its
        // directive appears earlier in the file.
        Map<String, String> taglibs = new HashMap();
        InputStream inputStream = null;
        InputStreamReader reader = null;

        try {
            try {
                inputStream = file.openStream();
                reader = new InputStreamReader(inputStream, file.getEncoding());
                Source src = new Source(reader);
                // Every element in source order, nested ones included, so the checks below see
                // inner tags and comments as well as top-level ones.
                Iterator elementIterator = src.getAllElements().iterator();

                while (true) {
                    // The only exit is the return once the iterator is exhausted: after the
                    // per-element checks, the form passes start from the top-level elements and
                    // recurse on their own.
                    while (true) {
                        if (!elementIterator.hasNext()) {
                            // The form-submit pass is limited to JSP files; the GET-form pass runs
                            // for every file type.
                            if (formSubmitRule != null && file.getFileType().equals(FileKind.JSP)) {
                                scanFormActions(src.getChildElements(), src, file);
                            }

                            if (getFormRule != null) {
                                scanGetForms(src.getChildElements(), src, file);
                            }

                            return;
                        }

                        Element el = (Element)elementIterator.next();
                        String name = el.getName();
                        if (!StringUtils.isBlank(name)) {
                            String prefix;
                            String stags;
                            String prefix1;
                            String action;
                            if (name.equals("%")) {
                                stags = el.toString();
                                // E.g. <%@ taglib prefix="s" uri="/struts-tags" %>: dropping the
                                // ten characters of <%@ taglib and the trailing %> leaves the
                                // attribute text, which is parsed to record s as /struts-tags.
                                if (stags.matches("<%@\\s*taglib.*%>")) {
                                    stags = stags.substring(10, stags.length() - 2);
                                    Map<String, String> match = parseTagAttributes(stags);
                                    prefix1 = match.get("prefix");
                                    action = match.get("uri");
                                    if (StringUtils.isNotEmpty(name)) {
                                        taglibs.put(prefix1, action);
                                    }
                                }
                            }

                            boolean isHidden;
                            if (hiddenInputRule != null) {
                                isHidden = false;
                                // An input is hidden if any attribute named type has the value
                                // hidden, both compared case-insensitively; the scan stops at the
                                // first such attribute.
                                if ("input".equalsIgnoreCase(name)) {
                                    Iterator attributeIterator = el.getAttributes().iterator();

                                    while (attributeIterator.hasNext()) {
                                        Attribute attr = (Attribute)attributeIterator.next();
                                        stags = attr.getName();
                                        String aval = attr.getValue();
                                        if ("type".equalsIgnoreCase(stags) && "hidden".equalsIgnoreCase(aval)) {
                                            isHidden = true;
                                            break;
                                        }
                                    }
                                }

                                // Custom tags count too: the lower-cased name is matched, so
                                // S:Hidden is reported just like <input type="hidden">, once per
                                // element either way.
                                String action1 = name.toLowerCase();
                                Matcher matcher = hiddenInputPattern.matcher(action1);
                                if (matcher.matches()) {
                                    isHidden = true;
                                }

                                if (isHidden) {
                                    Issue.reportIssueBasic(getElementPosition(src, el), hiddenInputRule, file, name, name);
                                }
                            }

                            if (formRule != null) {
                                stags = name.toLowerCase();
                                Matcher matcher = formPattern.matcher(stags);
                                if (matcher.matches()) {
                                    Issue.reportIssueBasic(getElementPosition(src, el), formRule, file, name, name);
                                }
                            }

                            // HTML comments are reported unless their body is an SSI directive or
                            // an IE conditional; this check and the two comment-word checks below
                            // apply to JSP files only.
                            if (htmlCommentRule != null && file.getFileType().equals(FileKind.JSP)) {
                                StartTag startTag = el.getStartTag();
                                if (startTag != null) {
                                    TagType tagType1 = startTag.getTagType();
                                    if (StartTagType.COMMENT.equals(tagType1)) {
                                        // Trims the four characters of <!-- and the three of -->;
                                        // e.g. <!-- note --> gives the body " note ".
                                        CharSequence content1 = src.subSequence(el.getBegin() + 4, el.getEnd() - 3);
                                        String text1 = content1.toString();
                                        if (!ssiDirectivePattern.matcher(text1).matches() && !ieConditionalPattern.matcher(text1).matches()) {
                                            Issue.reportIssueBasic(getElementPosition(src, el), htmlCommentRule, file, "html注释", "html注释");
                                        }
                                    }
                                }
                            }

                            // isHidden is reused here to mean that a type other than password was
                            // seen. E.g. <input name="userPassword" type="text"> is reported,
                            // while type="password" or no type attribute is not; attributes
                            // without a value are skipped.
                            if (inputPasswordRule != null) {
                                boolean isPasswordField = false;
                                isHidden = false;
                                if ("input".equalsIgnoreCase(name)) {
                                    for (Attribute attr : el.getAttributes()) {
                                        String attributeName = attr.getName();
                                        String attributeVal = attr.getValue();
                                        if (attributeVal != null) {
                                            Matcher passwordNameMatcher = passwordNamePattern.matcher(attributeVal);
                                            if ("name".equalsIgnoreCase(attributeName) && passwordNameMatcher.matches()) {
                                                isPasswordField = true;
                                            } else if ("type".equalsIgnoreCase(attributeName) && !"password".equalsIgnoreCase(attributeVal)) {
                                                isHidden = true;
                                            }
                                        }
                                    }
                                }

                                if (isPasswordField && isHidden) {
                                    Issue.reportIssueBasic(getElementPosition(src, el), this.inputPasswordRule, file, name, name);
                                }
                            }

                            int commentStart;
                            // Covers both <!-- --> and <%-- --%> comments; each find() hit that
                            // passwordExemptPattern does not exempt is reported at the keyword's
                            // own range, not the whole element.
                            if (passwordCommentRule != null && file.getFileType().equals(FileKind.JSP)) {
                                StartTag startTag = el.getStartTag();
                                if (startTag != null) {
                                    TagType tagType1 = startTag.getTagType();
                                    if (StartTagType.COMMENT.equals(tagType1) || StartTagType.SERVER_COMMON_COMMENT.equals(tagType1)) {
                                        commentStart = el.getBegin() + 4;
                                        // Both openers are four characters long, so the body
                                        // starts at begin+4; the end is trimmed by 3 for --> and
                                        // by 4 for --%>.
                                        CharSequence content = src.subSequence(commentStart, el.getEnd() - (StartTagType.COMMENT.equals(tagType1) ? 3 : 4));
                                        String text = content.toString();
                                        Matcher matcher = passwordAssignmentPattern.matcher(text);

                                        while (matcher.find()) {
                                            int gstart = matcher.start(1);
                                            int gend = matcher.end(1);
                                            // Match offsets are relative to the body, so
                                            // commentStart is added: a body at offset 100 with the
                                            // keyword at 5..13 reports 105..113.
                                            int absStart = commentStart + gstart;
                                            int absEnd = commentStart + gend;
                                            String ids = matcher.group(1);
                                            // The exemption is tested on the whole match, which
                                            // runs past the keyword to the text after it.
                                            prefix = matcher.group(0);
                                            Matcher exemptMatcher = passwordExemptPattern.matcher(prefix);
                                            if (!exemptMatcher.matches()) {
                                                Issue.reportIssueBasic(getRangePosition(src, absStart, absEnd), passwordCommentRule, file, ids, ids);
                                            }
                                        }
                                    }
                                }
                            }

                            // Same comment kinds and trimming as the password check; each keyword
                            // found is reported at its own range, with the keyword as detail.
                            if (todoCommentRule != null && file.getFileType().equals(FileKind.JSP)) {
                                StartTag startTag = el.getStartTag();
                                if (startTag != null) {
                                    TagType tagType1 = startTag.getTagType();
                                    if (StartTagType.COMMENT.equals(tagType1) || StartTagType.SERVER_COMMON_COMMENT.equals(tagType1)) {
                                        commentStart = el.getBegin() + 4;
                                        CharSequence content = src.subSequence(commentStart, el.getEnd() - (StartTagType.COMMENT.equals(tagType1) ? 3 : 4));
                                        String text = content.toString();
                                        Matcher matcher = todoCommentPattern.matcher(text);

                                        while (matcher.find()) {
                                            int gstart = matcher.start(1);
                                            int gend = matcher.end(1);
                                            int absStart = commentStart + gstart;
                                            int absEnd = commentStart + gend;

                                            String keyword = matcher.group(1);

                                            Issue.reportIssueBasic(getRangePosition(src, absStart, absEnd), todoCommentRule, file, keyword, keyword);
                                        }
                                    }
                                }
                            }

                            // Struts checks need exactly one colon, a non-empty prefix, and that
                            // prefix mapped to /struts-tags by an earlier taglib directive; e.g.
                            // s:text qualifies after the directive shown above.
                            if (file.getFileType().equals(FileKind.JSP) && name.indexOf(":") != -1) {
                                String[] tags = name.split(":");
                                if (tags != null && tags.length == 2 && StringUtils.isNotEmpty(tags[0]) && "/struts-tags".equals(taglibs.get(tags[0]))) {
                                    String tag = tags[1];
                                    if ("i18n".equals(tag) && i18nRule != null) {
                                        prefix1 = el.getAttributeValue("name");
                                        // An i18n tag is reported when its name is a whole %{...}
                                        // expression, e.g. name="%{bundle}".
                                        if (prefix1 != null && prefix1.startsWith("%{") && prefix1.endsWith("}")) {
                                            Issue.reportIssueBasic(getElementPosition(src, el), i18nRule, file, name, name);
                                        }
                                    }

                                    String value;
                                    // For these tags two checks share the name value.
                                    // strutsValueRule fires when name is %{...} and value is
                                    // absent. strutsKeyRule runs only when name is absent, and
                                    // fires when key is %{...} and value is absent; e.g.
                                    // <s:textfield key="%{k}"/> hits the key rule.
                                    if (tag != null && tag.matches("actionerror|actionmessage|a|checkbox|checkboxlist|combobox|datetextfield|debug|doubleselect|fielderror|form|hidden|inputtransferselect|label|optiontransferselect|password|radio|select|textfield|token")) {
                                        value = el.getAttributeValue("name");
                                        if (strutsValueRule != null) {
                                            action = el.getAttributeValue("value");
                                            if (value != null && value.startsWith("%{") && value.endsWith("}") && action == null) {
                                                Issue.reportIssueBasic(getElementPosition(src, el), strutsValueRule, file, name, name);
                                            }
                                        }

                                        if (strutsKeyRule != null && value == null) {
                                            action = el.getAttributeValue("key");
                                            if (action != null && action.startsWith("%{") && action.endsWith("}")) {
                                                value = el.getAttributeValue("value");
                                                if (value == null) {
                                                    Issue.reportIssueBasic(getElementPosition(src, el), strutsKeyRule, file, name, name);
                                                }
                                            }
                                        }
                                    }

                                    // s:text is reported when its name is %{...} and
                                    // searchValueStack is exactly the lower-case string true.
                                    if ("text".equals(tag) && textSearchRule != null) {
                                        value = el.getAttributeValue("name");
                                        if (value != null && value.startsWith("%{") && value.endsWith("}")) {
                                            action = el.getAttributeValue("searchValueStack");
                                            if (action != null && action.equals("true")) {
                                                Issue.reportIssueBasic(getElementPosition(src, el), textSearchRule, file, name, name);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read or parse failure only logs the file path and skips the rest of that file;
                // OutOfMemoryError is rethrown ahead of the catch-all Throwable.
                LoggerHolder.getLogger().error("读取文件错误:" + file.getFilePath().getPlatformNeutralString(), e);
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                LoggerHolder.getLogger().error("读取文件错误:" + file.getFilePath().getPlatformNeutralString(), e);
            }
        } finally {
            // Both the stream and its reader are closed here; a failure closing either one is
            // logged and does not propagate.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LoggerHolder.getLogger().error("读取文件错误:" + file.getFilePath().getPlatformNeutralString(), e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LoggerHolder.getLogger().error("读取文件错误:" + file.getFilePath().getPlatformNeutralString(), e);
                }
            }

        }

    }

    /**
     * Splits on single spaces and keeps each key="value" token that has a non-empty key and a
     * double-quoted value, with the quotes removed; e.g. prefix="s" uri="/struts-tags" gives
     * {prefix=s, uri=/struts-tags}. Tokens with spaces around =, more than one =, or single quotes
     * are left out.
     */
    private Map<String, String> parseTagAttributes(String stags) {
        Map<String, String> attr = new HashMap();
        String[] aarr = stags.split(" ");
        String[] items = aarr;
        int count = aarr.length;

        for(int idx = 0; idx < count; ++idx) {
            String astag = items[idx];
            if (!StringUtils.isEmpty(astag) && astag.indexOf("=") != -1) {
                String[] prefixs = astag.split("=");
                if (prefixs.length == 2) {
                    String prefix = prefixs[0].trim();
                    String value = prefixs[1].trim();
                    if (!StringUtils.isEmpty(prefix) && !StringUtils.isEmpty(value) && value.startsWith("\"") && value.endsWith("\"")) {
                        attr.put(prefix, value.substring(1, value.length() - 1));
                    }
                }
            }
        }

        return attr;
    }

    /**
     * Descends through non-form elements and stops at each form, so forms nested in forms are not
     * examined; blank-named elements are skipped along with their children. A form is reported
     * once when its action starts with http: in any case and some element in it has a login-like
     * value and type submit, e.g. <input type="submit" value="Login">.
     */
    private void scanFormActions(List<Element> formList, Source src, cn.com.solbevel.util.SourceFile file) {
        if (!formList.isEmpty()) {
            Iterator elementIterator = formList.iterator();

            while (true) {
                while (elementIterator.hasNext()) {
                    Element el = (Element)elementIterator.next();
                    String name = el.getName();
                    if (!StringUtils.isBlank(name)) {
                        if (name.equalsIgnoreCase("form")) {
                            Attributes attrs = el.getAttributes();
                            String action = null;
                            Iterator attributeIterator = attrs.iterator();

                            // Advances only past non-action attributes, so the check below runs
                            // once, with the first action value or with null when there is none,
                            // and the break then leaves the loop.
                            while (true) {
                                if (attributeIterator.hasNext()) {
                                    Attribute attr = (Attribute)attributeIterator.next();
                                    if (!"action".equalsIgnoreCase(attr.getName())) {
                                        continue;
                                    }

                                    action = attr.getValue();
                                }

                                if (action != null && action.matches("(?i)^(http:).*")) {
                                    // Elements whose value attribute fits loginPattern; only the
                                    // first one of type submit is needed, and the issue covers the
                                    // whole form.
                                    List<Element> inputSubmitElementList = el.getAllElements("value", loginPattern);
                                    Iterator submitIterator = inputSubmitElementList.iterator();

                                    while (submitIterator.hasNext()) {
                                        Element submitElement = (Element)submitIterator.next();
                                        String type = submitElement.getAttributeValue("type");
                                        if ("submit".equalsIgnoreCase(type)) {
                                            Issue.reportIssueBasic(getElementPosition(src, el), formSubmitRule, file, name, name);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        } else {
                            List<Element> childList = el.getChildElements();
                            scanFormActions(childList, src, file);
                        }
                    }
                }

                return;
            }
        }

    }

    /**
     * Uses the same descent as scanFormActions but for every file type: a form whose method
     * attribute is get in any case is reported when an element in it has a name containing a
     * password word. Forms without a method are not reported.
     */
    private void scanGetForms(List<Element> formList, Source src, cn.com.solbevel.util.SourceFile file) {
        Iterator elementIterator = formList.iterator();

        while (true) {
            while (true) {
                Element el;
                String name;
                // Blank-named elements are skipped without descending, so their children are never
                // examined.
                do {
                    if (!elementIterator.hasNext()) {
                        return;
                    }

                    el = (Element)elementIterator.next();
                    name = el.getName();
                } while(StringUtils.isBlank(name));

                if (name.equalsIgnoreCase("form")) {
                    String methodType = el.getAttributeValue("method");
                    if (methodType != null && methodType.equalsIgnoreCase("get")) {
                        List<Element> inputSubmitElementList = el.getAllElements("name", passwordNamePattern);
                        if (!inputSubmitElementList.isEmpty()) {
                            Issue.reportIssueBasic(getElementPosition(src, el), getFormRule, file, name, name);
                        }
                    }
                } else {
                    List<Element> childList = el.getChildElements();
                    scanGetForms(childList, src, file);
                }
            }
        }
    }

}
