/*
 * Loads rule and configuration files once per process into one static RuleRepository, then binds
 * the loaded rules to their coded implementations. loadRules drives a fixed sequence: engine
 * config paths, the scan template, trusted sources, finishConfigLoading, the rules directory and
 * custom rule paths, finishRuleLoading, the safe-function file, and finally resolveRules. All
 * state is static and shared: the repository, the level table, the collected visitor set and the
 * HTML flag. The version helpers order rule versions component by component.
 */
package cn.com.solbevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class RuleLoader {

    private static final Logger log = LoggerHolder.getLogger();

    /**
     * Set before any file is read and never cleared, so a second loadRules call throws even if the
     * first one stopped part way through.
     */
    private static boolean loadStarted = false;

    /**
     * Read from the LoadScanHtmlRules setting at load time, default false; while false,
     * resolveRules drops rules whose GUID is listed by VulnerabilityRules.
     */
    private static boolean scanHtmlRulesEnabled = false;

    /**
     * Single repository shared by XmlUtils during loading, by resolveRules and by the static
     * getters.
     */
    private static RuleRepository ruleRepository = new RuleRepository();

    /**
     * Rule type name to level; types absent from this map count as GENERAL in getRuleLevel.
     */
    private static Map<String, RuleLevel> ruleLevels = new HashMap<String, RuleLevel>();
    static {
        // Only these two rule types start as SPECIFIC; this same map object is passed to XmlUtils
        // in loadRules.
        ruleLevels.put(RuleTypes.COMPARISON.getName(), RuleLevel.SPECIFIC);
        ruleLevels.put(RuleTypes.LOOP_BOUND.getName(), RuleLevel.SPECIFIC);
    }

    /**
     * Same value as the version literal in resolveRules, where rules at or above it are skipped.
     */
    public static final String SUPPORTED_VERSION = "1.2";

    /**
     * Visitors from bound implementations, gathered by collectItem; being a HashSet, an
     * implementation equal to one already held is not added twice.
     */
    private static Set<TargetVisitor> collectedItems = new HashSet();


    /**
     * 加载规则
     */
    public static void loadRules() {

        // A second call throws IllegalStateException without touching the repository.
        if (RuleLoader.loadStarted) {
            throw new IllegalStateException();
        } else {

            // Read before loadStarted is set, so a failure here leaves loading allowed on a later
            // call.
            scanHtmlRulesEnabled = ReloadingConfigHolder.getConfiguration().getBoolean("LoadScanHtmlRules", false);

            log.info("开始加载规则");
            RuleLoader.loadStarted = true;

            //CF文件的读取类
            XmlUtils xmlUtils = new XmlUtils(ruleRepository, ruleLevels);

            //关于自定义配置路径的加载处理
            String[] extraDataSources = SkyContextHolder.getSkyContext().getEngineConfigPaths();
            // Each engine path may be a directory, whose regular files are all loaded, or a single
            // file; paths that do not exist are skipped without a log entry.
            if (extraDataSources != null) {

                LoggerHolder.getLogger().info("加载引擎的配置文件");
                String[] paths = extraDataSources;
                int count = extraDataSources.length;

                for(int i = 0; i < count; ++i) {
                    String sourcePath = paths[i];

                    // A failure on one path is logged and the loop moves on, so one bad entry does
                    // not stop the remaining paths.
                    try {

                        File source = new File(sourcePath);
                        if (source.exists()) {
                            if (source.isDirectory()) {
                                loadConfigFilesFromDirectory(sourcePath, xmlUtils);
                            } else {
                                xmlUtils.loadConfigFile(sourcePath);
                            }
                        }

                    } catch (Throwable e) {
                        LoggerHolder.getLogger().error("遍历引擎的配置文件时异常", e);
                    }
                }
            }

            //加载扫描模板
            if (SkyContextHolder.getSkyContext().getTempDir() != null) {
                // Template loading is skipped entirely when no temp directory is configured.
                xmlUtils.loadTemplateFile(SkyContextHolder.getSkyContext().getTempDir());
            }

            //加载可信数据源
            try {
                // An XPath error in the trusted-source file is logged and loading continues with
                // the remaining steps.
                xmlUtils.loadTrustedSources();
            } catch (XPathExpressionException e) {
                LoggerHolder.getLogger().error("解析可信数据源文件异常：", e);
            }

            // Separates the configuration phase above from the rule-file phase below; config loads
            // belong above this call and rule loads after it.
            xmlUtils.finishConfigLoading();

            // Rules from the configured rules directory are loaded before custom paths; only
            // dotnet_*.cf and csharp_*.xml files are taken.
            loadRuleFilesFromDirectory(ScanConfig.getRulesDirPath(), xmlUtils);

            // Reuses the local array for the custom rule paths; directories here get the same name
            // filter, while a single file path is loaded whatever its name.
            extraDataSources = SkyContextHolder.getSkyContext().getCustomRulePaths();
            if (extraDataSources != null) {

                LoggerHolder.getLogger().info("加载自定义规则文件");
                String[] paths = extraDataSources;
                int count = extraDataSources.length;

                for(int i = 0; i < count; ++i) {
                    String sourcePath = paths[i];

                    try {
                        File source = new File(sourcePath);
                        if (source.exists()) {
                            if (source.isDirectory()) {

                                loadRuleFilesFromDirectory(sourcePath, xmlUtils);

                            } else {
                                xmlUtils.loadRuleFile(sourcePath);
                            }
                        }
                    } catch (Throwable e) {
                        // As with engine config paths, a failing custom path is logged and
                        // skipped.
                        LoggerHolder.getLogger().error("遍历加载自定义规则时异常", e);
                    }
                }
            } else {
                LoggerHolder.getLogger().info("没有设置自定义规则文件");
            }

            // Closes the rule-file phase; rules read after resolveRules runs would not pass
            // through its filtering and binding.
            xmlUtils.finishRuleLoading();
            //加载安全函数
            if (SkyContextHolder.getSkyContext().getLogDir() != null) {
                // The safe-function file is located through the log directory setting and skipped
                // when that is null.
                xmlUtils.loadSafeFunctionFile(SkyContextHolder.getSkyContext().getLogDir());
            }
            // Binding runs last, after every source above has been read.
            resolveRules();

            log.info("加载规则完成");
        }

    }

    /**
     * 规则文件加载
     */
    public static void loadRuleFilesFromDirectory(String dir, XmlUtils xmlUtils) {

        // Only the immediate children are listed; subdirectories are not descended into.
        File[] list = ProjectScan.listFilesSafely(new File(dir));
        File[] files = list;
        int count = list.length;

        for(int i = 0; i < count; ++i) {
            File f = files[i];
            if (f.isFile()) {

                try
                {
                    // Canonical path resolution can throw IOException, which is caught below and
                    // logged for that file only.
                    String path = f.getCanonicalPath();
                    // Lowercased with Locale.ENGLISH so the prefix and suffix test ignores case
                    // whatever the default locale; e.g. DotNet_Sql.CF passes while dotnet_sql.xml
                    // and csharp_a.cf do not.
                    String name = f.getName().toLowerCase(Locale.ENGLISH);

                    if (!(name.startsWith("dotnet_") && name.endsWith(".cf") ||
                            name.startsWith("csharp_") && name.endsWith(".xml"))) {
                        continue;
                    }

                    xmlUtils.loadRuleFile(path);
                } catch (IOException e) {
                    LoggerHolder.getLogger().error("遍历加载规则时异常", e);
                } catch (Throwable e) {
                    LoggerHolder.getLogger().error("遍历加载规则时异常", e);
                }
            }
        }

    }

    /**
     * 配置文件加载
     */
    public static void loadConfigFilesFromDirectory(String dir, XmlUtils xmlUtils) {

        // Unlike rule loading, every regular file here goes to loadConfigFile with no name filter,
        // and subdirectories are ignored.
        File[] list = ProjectScan.listFilesSafely(new File(dir));
        File[] files = list;
        int count = list.length;

        for(int i = 0; i < count; ++i) {
            File f = files[i];
            if (f.isFile()) {
                try {

                    String path = f.getCanonicalPath();
                    xmlUtils.loadConfigFile(path);

                } catch (IOException e) {
                    LoggerHolder.getLogger().error("遍历加载配置文件时异常", e);
                } catch (Throwable e) {
                    LoggerHolder.getLogger().error("遍历加载配置文件时异常", e);
                }
            }
        }
    }

    /**
     * A blank version on b gives -1 even when a is also blank, a blank version on a alone gives 1,
     * and otherwise compareVersions decides.
     */
    public static int compareRules(LoadedRule a, LoadedRule b) {

        String aVersion = a.getVersion();
        String bVersion = b.getVersion();

        if (StringUtils.isBlank(bVersion)) {
            return -1;
        } else  {
            return StringUtils.isBlank(aVersion) ? 1 : compareVersions(aVersion, bVersion);
        }
    }

    /**
     * Compares dot-separated numeric versions component by component; e.g. 1.10 vs 1.9 gives 1,
     * 1.2.0 vs 1.2 gives 1, 1.2 vs 1.2.0 gives -1, 1.2 vs 1.2 gives 0. A non-numeric component
     * throws NumberFormatException.
     */
    public static int compareVersions(String a, String b) {

        String[] aComponents = a.split("\\.");
        String[] bComponents = b.split("\\.");

        for(int i = 0; i < aComponents.length; ++i) {
            // a has more components than b and all shared ones were equal, so a counts as greater.
            if (i > bComponents.length - 1) {
                return 1;
            }

            String aStr = aComponents[i];
            String bStr = bComponents[i];

            Long aNum = Long.parseLong(aStr);
            Long bNum = Long.parseLong(bStr);
            Long result = aNum - bNum;
            if (result > 0L) {
                return 1;
            }
            if (result < 0L) {
                return -1;
            }
        }

        // Reached only when every shared component is equal; a shorter a counts as smaller even if
        // b's extra parts are zero.
        if (aComponents.length == bComponents.length) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Filters the repository's rules, settles each descriptor's category, binds coded
     * implementations by GUID, and passes to addRule only the rules that reach the end of the loop
     * body; any continue leaves a rule out.
     */
    public static void resolveRules() {

        // The category indexes are built and pending rules flushed before the indexes and rule map
        // are read below.
        ruleRepository.initCategories();
        ruleRepository.flushPendingRules();

        Map<String, List<String>> categoryIndex = ruleRepository.getCategoryIndex();
        Map<String, List<String>> categoryRuleIndex = ruleRepository.getCategoryRuleIndex();
        // Each implementation map is built once per call and looked up by rule GUID inside the
        // loop.
        Map<String, SecurityRule> securityRulesByGuid = SecurityRuleRegistry.createRules();
        Map<String, RuleBuilderBase> ruleBuilders = ControlflowRuleLoader.loadRules();
        Map<String, CodedRuleBase> ruleImplMap = CodedRuleRegistry.createRuleMap();

        for (Map.Entry entry : ruleRepository.getRulesById().entrySet()) {
            String guid = (String) entry.getKey();
            LoadedRule rule = (LoadedRule) entry.getValue();

            // Skips rules whose version is non-blank and at least 1.2 (e.g. 1.2 or 2.0; 1.1
            // passes), and, while HTML rule scanning is off, rules listed by VulnerabilityRules. A
            // non-numeric version throws from compareVersions and ends resolveRules.
            if (StringUtils.isNotBlank(rule.getVersion()) && compareVersions(rule.getVersion(), "1.2") >= 0
                    || !scanHtmlRulesEnabled && VulnerabilityRules.getRuleGuids().contains(guid)) {
                continue;
            }

            if (rule instanceof RuleDescriptor) {
                RuleDescriptor ruleNode = (RuleDescriptor) rule;

                String primaryCategory = ruleNode.getDescription();
                List<String> tags = ruleNode.getTags();
                // A descriptor with neither a description nor a tag list cannot be categorised and
                // is dropped.
                if (StringUtils.isBlank(primaryCategory) && tags == null) {
                    continue;
                }

                if (!StringUtils.isNotBlank(primaryCategory)) {
                    // Walks the tags in order: the first tag with an index entry supplies the
                    // reference list, and each later tag's list may hold only ids already in it,
                    // or the search is abandoned.
                    List<String> intersection = null;

                    for (String tag : tags) {
                        List<String> tagRules = categoryRuleIndex.get(tag);
                        if (tagRules == null) {
                            continue;
                        }

                        if (intersection == null) {
                            intersection = tagRules;
                            continue;
                        }

                        // Copies before removeAll so the shared index list is left unchanged; e.g.
                        // reference [a, b] and later [a] leaves nothing, so the reference stays,
                        // while later [c] leaves [c] and the rule is dropped.
                        tagRules = new ArrayList<String>(tagRules);
                        tagRules.removeAll(intersection);
                        if (CollectionUtils.isNotEmpty(tagRules)) {
                            intersection = null;
                            LoggerHolder.getLogger().info("规则" + guid + ":存在多个分类id,同时对应的规则集合不一致");
                            break;
                        }
                    }

                    // Covers an empty tag list, tags with no index entry and a failed subset
                    // check.
                    if (CollectionUtils.isEmpty(intersection)) {
                        continue;
                    }

                    // The first id of the reference list becomes the lookup key and, if
                    // categoryIndex knows it, the rule's new description.
                    String tag = intersection.get(0);
                    List<String> categories = categoryIndex.get(tag);
                    if (categories == null) {
                        continue;
                    }

                    if (categories.size() > 1) {
                        LoggerHolder.getLogger().info("规则" + guid + ":对应多个分类id");
                    }

                    ruleNode.setDescription(tag);
                    // The rule now carries only its description.
                    ruleNode.setTags(null);
                } else {
                    // With an explicit description the rule is kept only if categoryIndex has an
                    // entry for it.
                    List<String> categories = categoryIndex.get(primaryCategory);
                    if (categories == null) {
                        continue;
                    }

                    if (categories.size() > 1) {
                        ;
                    }
                }
            }

            // Rules of the five listed types are kept only when their positive set shares an
            // element with the primary taint sources; any other rule goes straight on to binding.
            // The cast to Diff is reached only for those five types.
            if (!(rule instanceof OutsOnlyNode) && !(rule instanceof PairSignedRule) && !(rule instanceof OperationSignedRule)
                    && !(rule instanceof InsNode) && !(rule instanceof TypeMatcherSignedRule)
                    || !((Diff) rule).getPositive().intersect(TaintSources.getPrimarySources()).isEmpty()) {

                // The first matching instanceof branch wins, so a rule that is an instance of
                // several of these types is bound only by the earliest one.
                if (rule instanceof LanguageScopedRule) {

                    LanguageScopedRule languageRule = (LanguageScopedRule) rule;
                    SecurityRule securityRule = securityRulesByGuid.get(languageRule.getId());
                    // A missing security rule leaves the rule unbound, but it is still added
                    // below.
                    if (securityRule != null) {
                        collectItem(securityRule);
                        languageRule.setSecurityRule(securityRule);
                    }
                } else if (rule instanceof MethodSetRule) {

                    MethodSetRule methodRule = (MethodSetRule) rule;
                    // Control-flow builders get the rule as context and are built, but are not
                    // added to collectedItems.
                    RuleBuilderBase builder = ruleBuilders.get(methodRule.getId());
                    if (builder != null) {
                        builder.setContext(methodRule);
                        builder.build();
                    }
                } else if (rule instanceof TypeMatcherSignedRule) {

                    TypeMatcherSignedRule signedRule = (TypeMatcherSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    // Each coded branch binds only when the GUID maps to an implementation of the
                    // expected subtype; otherwise the rule stays unbound.
                    if (candidate != null && candidate instanceof TypeMatcherBase) {
                        collectItem(candidate);
                        signedRule.setValue((TypeMatcherBase) candidate);
                    }
                } else if (rule instanceof WrappedPairSignedRule) {

                    WrappedPairSignedRule signedRule = (WrappedPairSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof WrappedPairRule) {
                        collectItem(candidate);
                        signedRule.setValue((WrappedPairRule) candidate);
                    }
                } else if (rule instanceof WrappedSignedRule) {

                    WrappedSignedRule signedRule = (WrappedSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof WrappedRule) {
                        collectItem(candidate);
                        signedRule.setValue((WrappedRule) candidate);
                    }
                } else if (rule instanceof PairResolverSignedRule) {

                    PairResolverSignedRule signedRule = (PairResolverSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof PairResolverBase) {
                        collectItem(candidate);
                        signedRule.setValue((PairResolverBase) candidate);
                    }
                } else if (rule instanceof MethodReferenceFinderSignedRule) {

                    MethodReferenceFinderSignedRule signedRule = (MethodReferenceFinderSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof MethodReferenceFinder) {
                        collectItem(candidate);
                        signedRule.setValue((MethodReferenceFinder) candidate);
                    }
                } else if (rule instanceof PairSignedRule) {

                    PairSignedRule signedRule = (PairSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof PairRule) {
                        collectItem(candidate);
                        signedRule.setValue((PairRule) candidate);
                    }
                } else if (rule instanceof OperationSignedRule) {

                    OperationSignedRule signedRule = (OperationSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof OperationRule) {
                        collectItem(candidate);
                        signedRule.setValue((OperationRule) candidate);
                    }
                } else if (rule instanceof CleanseFunctionPairSignedRule) {

                    CleanseFunctionPairSignedRule signedRule = (CleanseFunctionPairSignedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof CleanseFunctionPairRule) {
                        collectItem(candidate);
                        signedRule.setValue((CleanseFunctionPairRule) candidate);
                    }
                } else if (rule instanceof PairResolverLocatorCheckedRule) {

                    PairResolverLocatorCheckedRule signedRule = (PairResolverLocatorCheckedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof PairResolverLocator) {
                        collectItem(candidate);
                        signedRule.setValue((PairResolverLocator) candidate);
                    }
                } else if (rule instanceof MethodReferenceLocatorCheckedRule) {

                    MethodReferenceLocatorCheckedRule signedRule = (MethodReferenceLocatorCheckedRule) rule;
                    CodedRuleBase candidate = ruleImplMap.get(rule.getId());
                    if (candidate != null && candidate instanceof MethodReferenceLocator) {
                        collectItem(candidate);
                        signedRule.setValue((MethodReferenceLocator) candidate);
                    }
                } else {
                    if (rule instanceof SimpleBoundRule) {
                    }
                }

                // Reached for every rule that passed the filters, whether or not an implementation
                // was bound.
                ruleRepository.addRule(rule);
            }
        }
    }

    public static Set<TargetVisitor> getCollectedItems() {
        return collectedItems;
    }

    /**
     * Replaces the shared set; later collectItem calls add to the new one.
     */
    public static void setCollectedItems(Set<TargetVisitor> collectedItems) {
        RuleLoader.collectedItems = collectedItems;
    }


    /**
     * 将指定的节点添加到已知节点集合中
     */
    public static void collectItem(SpringMvcAnalyzer node) {

        // Nodes that are not TargetVisitor are ignored.
        if (node instanceof TargetVisitor) {
            TargetVisitor visitorNode = (TargetVisitor)node;
            collectedItems.add(visitorNode);
        }
    }


    /**
     * 根据规则类型还获取规则等级
     * @param type 规则名称
     *
     * @return RuleLevel
     */
    public static RuleLevel getRuleLevel(String type) {
        // Unknown or null type names fall back to GENERAL; the COMPARISON type name gives
        // SPECIFIC.
        RuleLevel ret = ruleLevels.get(type);
        return ret == null ? RuleLevel.GENERAL: ret;
    }

    /**
     * 获取规则仓库
     */
    public static RuleRepository getRuleRepository() {
        return ruleRepository;
    }

    /**
     * 获取规则实现节点
     */
    public static LoadedRule getRule(String desc) {
        // The argument is used as the rule id in the shared repository.
        return ruleRepository.getRuleById(desc);
    }

}
