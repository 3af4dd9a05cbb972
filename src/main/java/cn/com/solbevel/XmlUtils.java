/*
 * Loads config, template, rule and safe-function XML into one shared RuleRepository, and offers
 * static helpers that rule classes use to read their elements. The loaders run in phases:
 * loadConfigFile and loadTrustedSources while config documents are kept, then finishConfigLoading,
 * then loadRuleFile, then finishRuleLoading. A non-null configDocuments marks the config phase,
 * and rulesFinished marks the end of rule loading. parseMethodDefinition turns MethodDefinition
 * elements into filters for rule scopes and safe functions, and recurses into Exclude children.
 */
package cn.com.solbevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 规则文件与配置文件的读取类，以及规则类读取XML元素时所用的静态方法。
 *
 * A rule file has the root Rules; each child element is one rule, built by the class that its tag
 * names in RULE_TAGS and put into the repository by id. Files ending in .cf are encrypted and are
 * read only through AesStreamDecryptor; other rule files and all config files are plain XML. A
 * config file holds RuleSet elements (the category list), BugInfo elements (the knowledge base)
 * and TrustedSources/Source elements (source tags that are not primary sources).
 */
public class XmlUtils {

    /**
     * Rule element tag to the rule class built from it.
     */
    private static final Map<String, Function<Element, LoadedRule>> RULE_TAGS = new HashMap<>();
    static {
        // Each entry is a constructor reference that takes the rule element; loadRuleFile looks up
        // each child of the root by its exact tag name and applies the factory found.
        RULE_TAGS.put(XmlTagNames.semanticTag, SemanticRule::new);
        RULE_TAGS.put(XmlTagNames.structuralTag, LanguageScopedRule::new);
        RULE_TAGS.put(XmlTagNames.stringMatchTag, RegexFilterRule::new);
        RULE_TAGS.put(XmlTagNames.configTag, ConfigRule::new);
        RULE_TAGS.put(XmlTagNames.characterizationTag, TypeIds::new);
        RULE_TAGS.put(XmlTagNames.controlflowTag, MethodSetRule::new);
        RULE_TAGS.put(XmlTagNames.listMethodsTag, ListDefinition::new);
        RULE_TAGS.put(XmlTagNames.mapMethodsTag, MapDefinition::new);
        RULE_TAGS.put(XmlTagNames.classRuleTag, TypeRule::new);
        RULE_TAGS.put(XmlTagNames.fieldRuleTag, FieldRuleSet::new);
        RULE_TAGS.put(XmlTagNames.resultFilterTag, CheckRule::new);
        RULE_TAGS.put(XmlTagNames.obsoleteTag, ElementNode::new);
        RULE_TAGS.put(XmlTagNames.entryPointTag, OutsOnlyNode::new);
        RULE_TAGS.put(XmlTagNames.passthroughTag, InsOutsNode::new);
        RULE_TAGS.put(XmlTagNames.cleanseTag, OutsNode::new);
        RULE_TAGS.put(XmlTagNames.sinkTag, SinkSourceNode::new);
        RULE_TAGS.put(XmlTagNames.lambdaCallTag, SinkRule::new);
        RULE_TAGS.put(XmlTagNames.controlflowMethodTag, MethodNode::new);
        RULE_TAGS.put(XmlTagNames.aliasMethodTag, ProcessingRule::new);
        RULE_TAGS.put(XmlTagNames.aliasReturnMethodTag, InputRule::new);
        RULE_TAGS.put(XmlTagNames.nullPtrSourceTag, PlainNode::new);
        RULE_TAGS.put(XmlTagNames.nullPtrStoreTag, InsOutsStatementNode::new);
        RULE_TAGS.put(XmlTagNames.nullPtrPassthroughTag, ScopedInsOutsNode::new);
        RULE_TAGS.put(XmlTagNames.nullPtrFetchTag, InsOutsAltNode::new);
        RULE_TAGS.put(XmlTagNames.nullPtrCmpTag, InsTaggedNode::new);
        RULE_TAGS.put(XmlTagNames.nullPtrSinkTag, ScopedInsNode::new);
        RULE_TAGS.put(XmlTagNames.entrypointStructuralTag, TypeMatcherSignedRule::new);
        RULE_TAGS.put(XmlTagNames.sourceStructuralTag, PairSignedRule::new);
        RULE_TAGS.put(XmlTagNames.sourceFunctionStructuralTag, OperationSignedRule::new);
        RULE_TAGS.put(XmlTagNames.transferStructuralTag, WrappedPairSignedRule::new);
        RULE_TAGS.put(XmlTagNames.transferFunctionStructuralTag, WrappedSignedRule::new);
        RULE_TAGS.put(XmlTagNames.cleanseStructuralTag, PairResolverSignedRule::new);
        RULE_TAGS.put(XmlTagNames.cleanseFunctionStructuralTag, CleanseFunctionPairSignedRule::new);
        RULE_TAGS.put(XmlTagNames.writeStructuralTag, MethodReferenceFinderSignedRule::new);
        RULE_TAGS.put(XmlTagNames.sinkStructuralTag, PairResolverLocatorCheckedRule::new);
        RULE_TAGS.put(XmlTagNames.sinkFunctionStructuralTag, MethodReferenceLocatorCheckedRule::new);
        RULE_TAGS.put(XmlTagNames.lambdaCallStructuralTag, SimpleBoundRule::new);
    }

    /**
     * The one store that every load method writes into: categories, bug infos, rules by id,
     * template ids and pending safe-function rules.
     */
    private final RuleRepository repository;

    /**
     * Config documents kept until finishConfigLoading, for loadTrustedSources.
     */
    private List<Document> configDocuments = new ArrayList<>();

    /**
     * Set by finishRuleLoading; once true, loadRuleFile throws.
     */
    private boolean rulesFinished = false;

    public XmlUtils(RuleRepository repository, Map<String, RuleLevel> ruleLevels) {
        // Rule levels are looked up through RuleLoader.getRuleLevel; the files carry none.
        this.repository = repository;
    }

    /**
     * 加载配置文件：RuleSet进入分类列表，BugInfo进入知识库
     */
    public void loadConfigFile(String path) {
        // A null list means finishConfigLoading has run, so further config files are refused.
        if (configDocuments == null) {
            throw new IllegalStateException();
        }
        Document document = parseDocument(path, false);
        // parseDocument has already logged the failure; the file is skipped and is not kept for
        // loadTrustedSources.
        if (document == null) {
            return;
        }
        // getElementsByTagName searches the whole tree, so RuleSet and BugInfo elements are found
        // at any depth, not only under the root.
        NodeList ruleSets = document.getElementsByTagName(XmlTagNames.ruleSetTag);
        for (int i = 0; i < ruleSets.getLength(); i++) {
            RuleSetConfig ruleSet = new RuleSetConfig((Element) ruleSets.item(i));
            // A set without a name is logged by RuleSetConfig and left out.
            if (ruleSet.getMaps() != null) {
                repository.getCategoryList().add(ruleSet);
            }
        }
        NodeList bugInfos = document.getElementsByTagName(XmlTagNames.bugInfoTag);
        for (int i = 0; i < bugInfos.getLength(); i++) {
            BugInfo bugInfo = new BugInfo((Element) bugInfos.item(i));
            // A BugInfo whose id is already in the map replaces the earlier one, so the last file
            // read wins.
            repository.getCategoryMap().put(bugInfo.getBugId(), bugInfo);
        }
        // Kept so that loadTrustedSources can later read TrustedSources from every config file
        // that parsed.
        configDocuments.add(document);
    }

    /**
     * 加载扫描模板：CategoryId元素列出的分类id进入模板分类列表，并打开按模板建立分类的分支。无法解析时只记录日志。
     */
    public void loadTemplateFile(String path) {
        Document document = parseDocument(path, false);
        if (document == null) {
            return;
        }
        NodeList ids = document.getElementsByTagName(XmlTagNames.categoryIdTag);
        for (int i = 0; i < ids.getLength(); i++) {
            repository.getTemplateCategoryIds().add(getText((Element) ids.item(i)));
        }
        // Set even when the template lists no CategoryId, but not when the file failed to parse.
        repository.setVerbose(true);
    }

    /**
     * 加载可信数据源：TaintSources中不在配置文件TrustedSources下列出的来源标签成为主要来源
     */
    public void loadTrustedSources() throws XPathExpressionException {
        // Iterates configDocuments, so this must run before finishConfigLoading sets the list to
        // null.
        XPath xpath = XPathFactory.newInstance().newXPath();
        TagSet trusted = new TagSet();
        for (Document document : configDocuments) {
            NodeList sources = (NodeList) xpath.evaluate("//TrustedSources/" + XmlTagNames.sourceTag, document,
                    XPathConstants.NODESET);
            for (int i = 0; i < sources.getLength(); i++) {
                trusted.add(new Tag(getText((Element) sources.item(i))));
            }
        }
        // Primary sources are all known taint sources minus the trusted tags; for example, sources
        // A, B and C with B trusted add A and C.
        TagSet primary = new TagSet(TaintSources.getSources());
        primary.removeAll(trusted);
        // Adds to the existing primary set instead of replacing it.
        TaintSources.getPrimarySources().addAll(primary);
    }

    /**
     * Drops the kept config documents; after this loadConfigFile throws and loadRuleFile is
     * allowed.
     */
    public void finishConfigLoading() {
        configDocuments = null;
    }

    /**
     * 加载规则文件。以.cf结尾的文件经AesStreamDecryptor解密后读取，解密失败时不读取。
     */
    public void loadRuleFile(String path) throws Exception {
        // Rule files are accepted only after finishConfigLoading and before finishRuleLoading.
        if (configDocuments != null || rulesFinished) {
            throw new IllegalStateException();
        }
        Document document;
        // The suffix test ignores case, so a .CF file is decrypted too; the stream is closed as
        // soon as parsing ends, before any rule is built.
        try (InputStream in = path.toLowerCase(Locale.ENGLISH).endsWith(".cf")
                ? new AesStreamDecryptor().decryptFile(null, path) : new FileInputStream(path)) {
            // Only the decryptor can yield null here; the file is then logged and skipped instead
            // of failing.
            if (in == null) {
                LoggerHolder.getLogger().error("规则文件无法读取:" + path);
                return;
            }
            // Unlike parseDocument, a parse error here propagates to the caller.
            document = newBuilder(false).parse(in);
        }
        // Only direct children of the root are rules, and their order decides which of two same-id
        // rules reaches addRule first.
        for (Element element : getChildElements(document.getDocumentElement())) {
            Function<Element, LoadedRule> factory = RULE_TAGS.get(element.getTagName());
            // An unknown tag is logged and skipped so that the rest of the file still loads.
            if (factory == null) {
                LoggerHolder.getLogger().error("未知的规则类型:" + element.getTagName());
                continue;
            }
            addRule(factory.apply(element));
        }
    }

    /**
     * Of two rules with one id the later file wins unless its version is lower.
     */
    private void addRule(LoadedRule rule) {
        Map<String, LoadedRule> rulesById = repository.getRulesById();
        LoadedRule existing = rulesById.get(rule.getId());
        // A zero result from compareRules also replaces the stored rule, so on a tie the rule
        // loaded last is kept.
        if (existing == null || RuleLoader.compareRules(rule, existing) >= 0) {
            rulesById.put(rule.getId(), rule);
        }
    }

    /**
     * Only loadRuleFile checks this flag.
     */
    public void finishRuleLoading() {
        rulesFinished = true;
    }

    /**
     * 加载安全函数文件：根元素下每个元素的id为分类id，其MethodDefinition为使该分类的数据流安全的函数
     */
    public void loadSafeFunctionFile(String path) {
        // Unlike loadRuleFile, this checks no phase, and an unparsable file is skipped after
        // logging.
        Document document = parseDocument(path, false);
        if (document == null) {
            return;
        }
        for (Element entry : getChildElements(document.getDocumentElement())) {
            for (Element definition : getChildren(entry, XmlTagNames.methodDefinitionTag)) {
                // An entry with several MethodDefinition children adds one pending rule per
                // definition, all under that entry's id.
                repository.addPendingRule(entry.getAttribute(XmlTagNames.idAttr), parseMethodDefinition(definition));
            }
        }
    }

    /**
     * A fresh factory on each call; only namespace awareness is set, and everything else keeps the
     * factory defaults.
     */
    private static DocumentBuilder newBuilder(boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder();
    }

    /**
     * Returns null, after logging, when the file cannot be read or parsed.
     */
    public static Document parseDocument(String path, boolean namespaceAware) {
        // Every exception, a missing file included, is caught here, so callers only ever see null.
        try {
            return newBuilder(namespaceAware).parse(new File(path));
        } catch (Exception e) {
            LoggerHolder.getLogger().error("解析XML文件异常:" + path, e);
            return null;
        }
    }

    /**
     * The first child element with this tag, or null.
     */
    public static Element getChild(Element parent, String tag) {
        // Only direct children are searched, and the first in document order wins, so later
        // duplicates of the tag are ignored.
        List<Element> children = getChildren(parent, tag);
        return children.isEmpty() ? null : children.get(0);
    }

    public static List<Element> getChildren(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Element child : getChildElements(parent)) {
            // Tag names are compared exactly and with case.
            if (child.getTagName().equals(tag)) {
                result.add(child);
            }
        }
        return result;
    }

    public static List<Element> getChildElements(Element parent) {
        List<Element> result = new ArrayList<>();
        // A null parent gives an empty list, so callers can pass getChild's result straight to
        // getChildren, as parseMethodDefinition does for Modifiers.
        if (parent == null) {
            return result;
        }
        // Text, comment and other non-element nodes are skipped.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * Trimmed text content; null for a null element.
     */
    public static String getText(Element element) {
        // getTextContent joins the text of all descendants, so nested markup is flattened before
        // trimming.
        return element == null ? null : element.getTextContent().trim();
    }

    public static String getChildText(Element parent, String tag) {
        return getText(getChild(parent, tag));
    }

    /**
     * The attribute's value, or null when it is absent.
     */
    public static String getAttribute(Element element, String name) {
        // DOM getAttribute cannot tell a missing attribute from an empty one; hasAttribute lets
        // this return null for a missing one.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * type="pattern" gives a regular expression (caseInsensitive, multiline and find attributes),
     * any other type a plain text (caseInsensitive attribute).
     */
    public static PatternValueConstraint readConstraint(Element element) {
        PatternValueConstraint constraint = new PatternValueConstraint();
        // A missing type attribute never equals the pattern value, so it falls into the plain-text
        // branch.
        if (XmlTagNames.patternAttr.equals(element.getAttribute(XmlTagNames.typeAttr))) {
            constraint.setPattern(readScanOptions(element));
        } else {
            constraint.setValue(readSetting(element));
        }
        return constraint;
    }

    public static Setting readSetting(Element element) {
        Setting setting = new Setting();
        // The element text becomes the name; Boolean.parseBoolean makes any attribute value other
        // than true, in any case, false, a missing attribute included.
        setting.setName(getText(element));
        setting.setEnabled(Boolean.parseBoolean(element.getAttribute(XmlTagNames.caseInsensitiveAttr)));
        return setting;
    }

    public static ScanOptions readScanOptions(Element element) {
        ScanOptions options = new ScanOptions();
        // The element text becomes the label; caseInsensitive, multiline and find go to setStrict,
        // setVerbose and setCached, each false unless the attribute reads true.
        options.setLabel(getText(element));
        options.setStrict(Boolean.parseBoolean(element.getAttribute(XmlTagNames.caseInsensitiveAttr)));
        options.setVerbose(Boolean.parseBoolean(element.getAttribute(XmlTagNames.multilineAttr)));
        options.setCached(Boolean.parseBoolean(element.getAttribute(XmlTagNames.findAttr)));
        return options;
    }

    /**
     * A text with a regular expression character other than the dot is a pattern, any other a
     * plain text; caseInsensitive applies to both.
     */
    public static PatternValueConstraint parseSpec(String text, boolean caseInsensitive) {
        PatternValueConstraint constraint = new PatternValueConstraint();
        // The dot is left out of this list, so java.io.File stays plain text while get* or (a|b)
        // becomes a pattern; a null text contains nothing and becomes plain text.
        if (StringUtils.containsAny(text, "*+?|()[]{}^$\\")) {
            ScanOptions options = new ScanOptions();
            options.setLabel(text);
            options.setStrict(caseInsensitive);
            constraint.setPattern(options);
        } else {
            Setting setting = new Setting();
            setting.setName(text);
            setting.setEnabled(caseInsensitive);
            constraint.setValue(setting);
        }
        return constraint;
    }

    public static Modifier toModifier(String name) {
        // Trimmed and upper-cased with an English locale so that the lookup does not depend on the
        // default locale; " public " becomes the name PUBLIC.
        return Modifier.valueOf(name.trim().toUpperCase(Locale.ENGLISH));
    }

    /**
     * Sets the rule's scope from its MethodDefinition child, if it has one.
     */
    public static void readScope(ContextAware rule, Element element) {
        Element definition = getChild(element, XmlTagNames.methodDefinitionTag);
        // Without a MethodDefinition child the rule's scope is left unchanged.
        if (definition != null) {
            rule.setScope(parseMethodDefinition(definition));
        }
    }

    /**
     * Builds a MethodFilter from a MethodDefinition element. Each child that is absent places no
     * limit; each Exclude child is a definition that the function must not match.
     */
    public static ContextFilter parseMethodDefinition(Element definition) {
        // Only the first child of each tag is read. Namespace, class and method names go through
        // readConstraint and RulePatterns.compileSpec, while class and method tags become
        // LabelCheck values.
        MethodFilter filter = new MethodFilter();
        Element child = getChild(definition, XmlTagNames.namespaceNameTag);
        if (child != null) {
            filter.setPackagePattern(RulePatterns.compileSpec(readConstraint(child)));
        }
        child = getChild(definition, XmlTagNames.classNameTag);
        if (child != null) {
            filter.setClassPattern(RulePatterns.compileSpec(readConstraint(child)));
        }
        child = getChild(definition, XmlTagNames.methodNameTag);
        if (child != null) {
            filter.setNamePattern(RulePatterns.compileSpec(readConstraint(child)));
        }
        child = getChild(definition, XmlTagNames.classTagTag);
        if (child != null) {
            filter.setClassAnnotation(new LabelCheck(getText(child)));
        }
        child = getChild(definition, XmlTagNames.methodTagTag);
        if (child != null) {
            filter.setMethodAnnotation(new LabelCheck(getText(child)));
        }
        // The filter always gets a modifier set, EMPTY when Modifiers is absent, because
        // getChildren of a null parent yields nothing; the result of with is assigned back on each
        // step.
        ModifierSet modifiers = ModifierSet.EMPTY;
        for (Element modifier : getChildren(getChild(definition, XmlTagNames.modifiersTag), XmlTagNames.modifierTag)) {
            modifiers = modifiers.with(toModifier(getText(modifier)));
        }
        filter.setModifiers(modifiers);
        // Without Parameters the filter gets no parameter patterns; with it, the ParamType
        // children give the patterns in document order.
        child = getChild(definition, XmlTagNames.parametersTag);
        if (child != null) {
            List<TypeDescriptor> params = new ArrayList<>();
            for (Element param : getChildren(child, XmlTagNames.paramTypeTag)) {
                params.add(new TypeSpec(getText(param)));
            }
            TypeDescriptor[] patterns = params.toArray(new TypeDescriptor[0]);
            // A missing varArg attribute reads as false.
            boolean varArg = Boolean.parseBoolean(child.getAttribute(XmlTagNames.varArgAttr));
            Element wildCard = getChild(child, XmlTagNames.wildCardTag);
            if (wildCard != null) {
                // A blank or missing otherMin gives 0 and otherMax gives -1; a WildCard with only
                // otherMin set to 1 passes 1 and -1. A non-numeric value throws
                // NumberFormatException.
                filter.setParamPatternsWithRange(patterns,
                        Integer.parseInt(StringUtils.defaultIfBlank(wildCard.getAttribute(XmlTagNames.otherMinAttr), "0")),
                        Integer.parseInt(StringUtils.defaultIfBlank(wildCard.getAttribute(XmlTagNames.otherMaxAttr), "-1")),
                        varArg);
            } else {
                filter.setParamPatterns(patterns, varArg);
            }
        }
        child = getChild(definition, XmlTagNames.returnTypeTag);
        if (child != null) {
            filter.setReturnPattern(new TypeSpec(getText(child)));
        }
        child = getChild(definition, XmlTagNames.applyToTag);
        if (child != null) {
            // implements, overrides and extends map to inherited, overridden and superclass
            // inclusion, each false when missing; with no ApplyTo all three keep the filter's
            // defaults.
            filter.setIncludeInherited(Boolean.parseBoolean(child.getAttribute(XmlTagNames.implementsAttr)));
            filter.setIncludeOverridden(Boolean.parseBoolean(child.getAttribute(XmlTagNames.overridesAttr)));
            filter.setIncludeSuperclasses(Boolean.parseBoolean(child.getAttribute(XmlTagNames.extendsAttr)));
        }
        // Each Exclude is parsed by this same method, so an Exclude may hold its own Exclude
        // children, and recursion goes as deep as the XML does.
        for (Element exclude : getChildren(definition, XmlTagNames.excludeTag)) {
            filter.addAlternative(parseMethodDefinition(exclude));
        }
        return filter;
    }
}
