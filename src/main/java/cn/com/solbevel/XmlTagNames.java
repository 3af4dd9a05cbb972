/*
 * Collects, as shared static string constants, the element and attribute names the rule parsers
 * look up, for example the match, name, MethodDefinition and StringRegex names, plus one ordered
 * map from MapType to category-id key names. Element names are written in upper camel case and
 * attribute names in lower camel case. Because XML names are case sensitive, pairs such as ID and
 * id, or Tag and tag, are different names. Some values contain spaces or slashes, such as the
 * OWASP, CWE/SANS and GB/T entries, so they cannot be element names and are only usable as text or
 * values. checkTag and resultCheckTag share the value Check, as do fileTag and fileEntryTag.
 */
package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 静态类，用于xml解析时的引用名称
 */
public class XmlTagNames {
    
    /**
     * 规则中禁用项的标签名
     */
    public static final String disableTagKey    = "DisableTag";
    /**
     * Written in lower camel case, unlike disableTagKey above. The exact case must be kept for the
     * lookup to match the XML.
     */
    public static final String disableAllKey    = "disableAll";
    
    
    /**
     * ID tag element name
     */
    public static final String idTagKey         = "ID";
    /**
     * The element name idTagKey is "ID" and this attribute name is "id". XML compares names
     * case-sensitively, so using one where the other is expected finds nothing.
     */
    public static final String idAttr           = "id";
    /**
     * 匹配方式
     */
    public static final String matchAttr        = "match";
    /**
     * 标记值
     */
    public static final String tagElement       = "Tag";
    /**
     * 标记名
     */
    public static final String tagAttr          = "tag";
    /**
     * 规则集根节点标签名
     */
    public static final String rulesTag         = "Rules";
    /**
     * 标记定义标签名
     */
    public static final String signDefinitionsTag   = "SignDefinitions";
    /**
     * Map标签名
     */
    public static final String mapTag               = "Map";
    
    /**
     * Map要素标签名
     */
    public static final String entryTag             = "Entry";
    /**
     * Key 集合标签名
     */
    public static final String keysTag              = "Keys";
    /**
     * Key标签名
     */
    public static final String keyTag               = "Key";
    /**
     * Values 集合标签名
     */
    public static final String valuesTag            = "Values";
    /**
     * List 标签名
     */
    public static final String listTag              = "List";
    /**
     * Sign定义标签名
     */
    public static final String signTag              = "Sign";
    /**
     * 用户定义的Sign标签名
     */
    public static final String userSignTag          = "UserSign";
    /**
     * MethodSetRule reads this attribute to key each MethodDefinition and MethodCallDefinition
     * child in its definitions map. A value repeated within one rule element replaces the earlier
     * entry.
     */
    public static final String nameAttr             = "name";
    public static final String versionAttr          = "version";
    public static final String srcAttr              = "src";
    /**
     * 相关文档标签名
     */
    public static final String sourceTag            = "Source";
    /**
     * 规则的相关信息标签名
     */
    public static final String notesTag             = "Notes";
    /**
     * 规则的元数据元素列表标签名
     */
    public static final String metasTag             = "Metas";
    /**
     * 规则的meta数据标签名
     */
    public static final String metaTag              = "Meta";
    
    /**
     *    连续条件判断标签名
     */
    public static final String scriptTag            = "Script";
    
    /**
     *    outcomes标签名
     */
    public static final String outsTag              = "Outs";
    
    /**
     *    基础条件判断标签名
     */
    public static final String checkTag             = "Check";
    
    /**
     *    条件逻辑与标签名
     */
    public static final String andTag               = "And";
    
    /**
     *    条件逻辑或标签名
     */
    public static final String orTag                = "Or";
    
    /**
     *    条件逻辑非标签名
     */
    public static final String notTag               = "Not";
    
    /**
     *    条件类型判断标签名
     */
    public static final String typeCheckTag         = "TypeCheck";
    
    /**
     * 判断某变量类型，参数属性名
     */
    public static final String argumentAttr         = "argument";
    
    /**
     *    条件namespace名称判断标签名
     */
    public static final String namespaceNameTag     = "NamespaceName";
    
    /**
     *      条件类名判断标签名
     */
    public static final String classNameTag         = "ClassName";
    
    /**
     *    条件常量判断标签名
     */
    public static final String constantCheckTag     = "ConstantCheck";
    
    /** 
     * 类型值属性名
     */
    public static final String valueAttr            = "value";
    
    /**
     *    条件大于判断标签名
     */
    public static final String valueGtTag           = "ValueGt";
    
    /**
     *    条件小于判断标签名
     */
    public static final String valueLtTag           = "ValueLt";
    
    /**
     *    条件相等判断标签名
     */
    public static final String valueCheckTag        = "ValueCheck";
    
    /**
     * 类型属性名
     */
    public static final String typeAttr             = "type";
    
    /**
     * 模式匹配类型属性名
     */
    public static final String patternAttr          = "pattern";
    
    /**
     *    条件标签判断标签名
     */
    public static final String signCheckTag         = "SignCheck";
    
    /**
     * 条件标签属性名
     */
    public static final String signAttr             = "sign";
    
    /**
     * 方法调用定义标签名
     */
    public static final String methodCallDefinitionTag = "MethodCallDefinition";
    
    /**
     * 方法定义标签名
     */
    public static final String methodDefinitionTag  = "MethodDefinition";
    
    /**
     * 方法名标签名
     */
    public static final String methodNameTag        = "MethodName";
    
    /**
     * 类标签标签名
     */
    public static final String classTagTag          = "ClassTag";
    
    /**
     * 方法标签标签名
     */
    public static final String methodTagTag         = "MethodTag";
    
    /**
     * 修饰条件标签名
     */
    public static final String modifiersTag         = "Modifiers";
    
    /**
     * 修饰条件标签名
     */
    public static final String modifierTag          = "Modifier";
    
    /**
     * 参数类型标签名
     */
    public static final String parametersTag        = "Parameters";
    
    /**
     * 变长参数属性名
     */
    public static final String varArgAttr           = "varArg";
    
    /**
     * 参数类型标签名
     */
    public static final String paramTypeTag         = "ParamType";
    
    /**
     * 参数通配标签名
     */
    public static final String wildCardTag          = "WildCard";
    
    /**
     * 其他参数最小数属性名
     */
    public static final String otherMinAttr         = "otherMin";
    
    /**
     * 其他参数最大数属性名
     */
    public static final String otherMaxAttr         = "otherMax";
    
    /**
     * 方法返回值类型标签名
     */
    public static final String returnTypeTag        = "ReturnType";
    
    /**
     * 应用到条件标签名
     */
    public static final String applyToTag           = "ApplyTo";
    
    /**
     * 实现接口属性名
     */
    public static final String implementsAttr       = "implements";
    
    /**
     * 覆盖方法属性名
     */
    public static final String overridesAttr        = "overrides";
    
    /**
     * 继承类型属性名
     */
    public static final String extendsAttr          = "extends";
    
    /**
     * 除外项标签名
     */
    public static final String excludeTag           = "Exclude";
    
    /**
     * 模式匹配大小写意识属性名
     */
    public static final String caseInsensitiveAttr  = "caseInsensitive";
    
    /**
     * 模式匹配多行属性名
     */
    public static final String multilineAttr        = "multiline";
    
    /**
     * 模式匹配find模式属性名
     */
    public static final String findAttr             = "find";
    
    /**
     * 污染传递标签名
     */
    public static final String signsTag             = "Signs";
    
    /**
     * 正标记污染传递标签名
     */
    public static final String plusTag              = "Plus";
    
    /**
     * 负标记污染传递标签名
     */
    public static final String minusTag             = "Minus";
    
    /**
     * 方法控制流交流标签名
     */
    public static final String controlflowTag       = "Controlflow";
    /**
     * 方法控制流方法交流标签名
     */
    public static final String controlflowMethodTag = "ControlflowMethod";
    
    /**
     * 方法接口标签名
     */
    public static final String passthroughTag       = "Passthrough";
    
    /**
     * ins标签名
     */
    public static final String insTag               = "Ins";
    
    /**
     * 方法签名标签名
     */
    public static final String methodSignatureTag   = "MethodSignature";
    
    /**
     * 清理规则标签名
     */
    public static final String cleanseTag           = "Cleanse";
    
    /**
     * 控制流entry point 规则标签名
     */
    public static final String entryPointTag        = "EntryPoint";
    
    /**
     * list method的标签名
     */
    public static final String listMethodsTag       = "ListMethods";
    
    /**
     * list arg的标签名
     */
    public static final String listArgTag           = "ListArg";
    
    /**
     * 列表Index arg的标签名
     */
    public static final String indexArgTag          = "IndexArg";
    
    /**
     * 列表加入方法的标签名
     */
    public static final String addMethodTag         = "AddMethod";
    
    /**
     * 列表移除方法的标签名
     */
    public static final String removeMethodTag      = "RemoveMethod";
    
    /**
     * 列表初始化方法的标签名
     */
    public static final String initMethodTag        = "InitMethod";
    
    /**
     * 列表读方法的标签名
     */
    public static final String readMethodTag        = "ReadMethod";
    
    /**
     * map method的标签名
     */
    public static final String mapMethodsTag        = "MapMethods";
    
    /**
     * map放置方法的标签名
     */
    public static final String putMethodTag         = "PutMethod";
    
    /**
     * map参数的标签名
     */
    public static final String mapArgTag            = "MapArg";
    
    /**
     * map键参数的标签名
     */
    public static final String keyArgTag            = "KeyArg";
    
    /**
     * map值参数的标签名
     */
    public static final String valueArgTag          = "ValueArg";
    
    /**
     * map读方法的标签名
     */
    public static final String getMethodTag         = "GetMethod";
    
    /**
     * map-values读方法的标签名
     */
    public static final String valuesMethodTag      = "ValuesMethod";
    
    /**
     * map-values参数的标签名
     */
    public static final String valuesArgTag         = "ValuesArg";
    
    /**
     * map-keys读取方法的标签名
     */
    public static final String keysMethodTag        = "KeysMethod";
    
    /**
     * map-keys参数的标签名
     */
    public static final String keysArgTag           = "KeysArg";
    
    /**
     * 数据外流规则标签名
     */
    public static final String sinkTag              = "Sink";
    
    /**
     * 默认等级标签名
     */
    public static final String defaultGradeTag      = "DefaultGrade";
    
    /**
     * effect标签名
     */
    public static final String effectTag            = "Effect";
    
    /**
     * veracity标签名
     */
    public static final String veracityTag          = "Veracity";
    
    /**
     * 概率标签名
     */
    public static final String possibilityTag       = "Possibility";
    
    /**
     * categoryId标签名
     */
    public static final String categoryIdTag        = "CategoryId";
    
    /**
     * category Standard id的key
     */
    private static final String categoryStdIdKey    = "CategoryStdId";
    
    /**
     * category CERT id的key
     */
    private static final String categoryCertIdKey   = "CategoryCertId";
    
    /**
     * null ptr source 规则标签名
     */
    public static final String nullPtrSourceTag     = "NullPtrSource";
    
    /**
     * null ptr store规则标签名
     */
    public static final String nullPtrStoreTag      = "NullPtrStore";
    
    /**
     * null ptr 传递规则标签名
     */
    public static final String nullPtrPassthroughTag    = "NullPtrPassthrough";
    
    /**
     * null ptr fetch规则标签名
     */
    public static final String nullPtrFetchTag      = "NullPtrFetch";
    
    /**
     * null ptr比较规则标签名
     */
    public static final String nullPtrCmpTag        = "NullPtrCmp";
    
    /**
     * null ptr sink规则标签名
     */
    public static final String nullPtrSinkTag       = "NullPtrSink";
    
    /**
     * 字符串匹配规则标签名
     */
    public static final String stringMatchTag       = "StringMatch";
    
    /**
     * regex规则标签名
     */
    public static final String stringRegexTag       = "StringRegex";
    
    /**
     * category get id 通过MapType
     */
    private static final Map<MapType, String> categoryIdByType;

    /**
     * return category id corresponding to map type
     */
    public static Map<MapType, String> getCategoryIdByType() {
        // Returns the live static map, not a copy, so a caller that adds or removes entries
        // changes what every later caller sees. Of the three values only categoryIdTag is public,
        // so the CERT and STD key names can be reached from outside only through this map.
        return categoryIdByType;
    }
    
    static {
        // LinkedHashMap keeps insertion order, so iteration yields BUG, then CERT, then STD,
        // unless a caller changes the map.
        categoryIdByType = new LinkedHashMap<MapType, String>();
        // The strings stored here are compile-time constants and are therefore already set when
        // this block runs, whatever their position in the class. Moving this block among the
        // declarations does not change the values it stores.
        categoryIdByType.put(MapType.BUG, categoryIdTag);
        // CERT maps to the private key name CategoryCertId and STD to CategoryStdId. Neither
        // private constant has any other use in this class.
        categoryIdByType.put(MapType.CERT, categoryCertIdKey);
        categoryIdByType.put(MapType.STD, categoryStdIdKey);
    }

    /**
     * vulnerability kingdom标签名
     */
    public static final String vulnKingdomTag       = "VulnKingdom";
    
    /**
     * 规则分类span标签名
     */
    public static final String vulnCategoryTag      = "VulnCategory";
    
    /**
     * 规则分类span 子节点标签名
     */
    public static final String vulnSubcategoryTag   = "VulnSubcategory";
    
    /**
     * 引用
     */
    public static final String refAttr              = "ref";
    
    /**
     * 建议标签
     */
    public static final String recommendationsTag   = "Recommendations";
    
    /**
     * 说明标签名
     */
    public static final String explanationTag       = "Explanation";
    
    /**
     * 追加属性名
     */
    public static final String appendAttr           = "append";
    
    /**
     * 数据外流地标签名
     */
    public static final String sinkPointTag         = "SinkPoint";
    
    /**
     * 主地属性名
     */
    public static final String masterAttr           = "master";
    
    /**
     * 数据输入标签名
     */
    public static final String sourcePointTag       = "SourcePoint";
    
    /**
     * tips标签名
     */
    public static final String tipsTag              = "Tips";
    
    /**
     * 类型规则标签名
     */
    public static final String classRuleTag         = "ClassRule";
    
    /**
     * 字符规则标签名
     */
    public static final String matchTag             = "Match";
    
    /**
     * 属性规则标签名
     */
    public static final String fieldRuleTag         = "FieldRule";
    
    /**
     * 属性名标签名
     */
    public static final String fieldNameTag         = "FieldName";
    
    /**
     * 属性标记标签名
     */
    public static final String fieldTagTag          = "FieldTag";
    
    /**
     * 结果过滤规则标签名
     */
    public static final String resultFilterTag      = "ResultFilter";
    
    /**
     * 基础规则引用的标签名
     */
    public static final String resultCheckTag       = "Check";
    
    /**
     * 分析器名标签名
     */
    public static final String analyzerNameTag      = "AnalyzerName";
    
    /**
     * 主要属性标签名
     */
    public static final String dominantTag          = "Dominant";
    
    /**
     * 次要属性标签名
     */
    public static final String subordinateTag       = "Subordinate";
    
    /**
     * 相同属性标签名
     */
    public static final String sameValueTag         = "SameValue";
    
    /**
     * singleton method 标签名
     */
    public static final String singletonMethodTag   = "SingletonMethod";
    
    /** 
     * alias method 标签名
     */
    public static final String aliasMethodTag       = "AliasMethod";
    
    /**
     * alias return method 标签名
     */
    public static final String aliasReturnMethodTag = "AliasReturnMethod";
    
    /**
     * Semantic规则标签名
     */
    public static final String semanticTag          = "Semantic";
    
    /**
     * structural规则标签名
     */
    public static final String structuralTag        = "Structural";
    
    /**
     * refer标签名
     */
    public static final String referTag             = "Refer";
    
    /**
     * 不推荐使用定义标签名
     */
    public static final String deprecationTag       = "Deprecation";
    
    /**
     * characterization定义标签名
     */
    public static final String characterizationTag  = "Characterization";
    
    /**
     * 方式标签名
     */
    public static final String modeTag              = "Mode";
    
    /**
     *控制流参数标签名
     */
    public static final String controlArgumentTag   = "ControlArgument";
    
    /**
     * 目的参数标签名
     */
    public static final String destinationArgumentTag = "DestinationArgument";
    
    /**
     * 执行参数标签名
     */
    public static final String execArgumentTag      = "ExecArgument";
    
    /**
     * 格式参数标签名
     */
    public static final String formatArgumentTag    = "FormatArgument";
    
    /**
     * 资源参数标签名
     */
    public static final String sourceArgumentTag    = "SourceArgument";
    
    /**
     * 样式定义标签名
     */
    public static final String patternTag           = "Pattern";
    
    /**
     * 值标签名
     */
    public static final String valueTag             = "Value";
    
    /**
     * 配置信息标签名
     */
    public static final String configTag            = "Config";
    
    /**
     * 文件信息标签名
     */
    public static final String fileTag              = "File";
    
    /**
     * xml tag名
     */
    public static final String xmlTag               = "XML";
    
    /**
     * 注释标签名
     */
    public static final String commentTag           = "Comment";
    
    /**
     * xpath属性名
     */
    public static final String xpathAttr            = "xpath";
    
    /**
     * 报告位置信息属性名
     */
    public static final String reportAtAttr         = "reportAt";
    
    /**
     * 属性定义标签名
     */
    public static final String propertyTag          = "Property";
    
    /**
     * 属性名标签名
     */
    public static final String propertyNameTag      = "PropertyName";
    
    /**
     * 属性值标签名
     */
    public static final String propertyValueTag     = "PropertyValue";
    
    /**
     * bugInfos标签名
     */
    public static final String bugInfosTag          = "BugInfos";
    
    /**
     * bugInfo 标签名
     */
    public static final String bugInfoTag           = "BugInfo";
    
    /**
     * 类型标签名
     */
    public static final String typeTag              = "Type";
    
    /**
     * 分类标签名
     */
    public static final String categoriesTag        = "Categories";
    
    /**
     * 分类标签名
     */
    public static final String categoryTag          = "Category";
    
    /**
     * bugServerity级别标签名
     */
    public static final String bugSeverityTag       = "BugServerity";
    
    /**
     * 描述标签名
     */
    public static final String descriptionTag       = "Description";
    
    /**
     * Advice标签名
     */
    public static final String adviceTag            = "Advice";
    
    /**
     * CWE标签名
     */
    public static final String cweTag               = "CWE";
    
    /**
     * CERT标签名
     */
    public static final String certTag              = "CERT";
    
    /**
     * owasp top 10标签名
     */
    public static final String owaspTop10Tag        = "OWASP TOP 10";
    
    /**
     * owasp mobile top 10标签名
     */
    public static final String owaspMobileTag       = "OWASP MOBILE TOP 10";
    
    /**
     * cwe sans top 25标签名
     */
    public static final String cweSansTop25Tag      = "CWE/SANS TOP 25";
    
    /**
     * isoIec标签名
     */
    public static final String isoIecTag            = "ISO/IEC TR 24772";
    
    /**
     * misra标签名
     */
    public static final String misraTag             = "MISRA";
    
    /**
     * GB/T 34946-2017 CSHARP标签名
     */
    public static final String gbCsharpTag          = "GB/T 34946-2017 CSHARP";
    
    /**
     * SJ/T 11683-2017标签名
     */
    public static final String sjTag                = "SJ/T 11683-2017";
    
    /**
     * PCI DSS标签名
     */
    public static final String pciDssTag            = "PCI DSS";
    
    /**
     * 分类引用标签名
     */
    public static final String classChinTag         = "ClassChin";
    
    /**
     * subClassChin标签名
     */
    public static final String subClassChinTag      = "SubClassChin";
    
    /**
     * detailClassChin标签名
     */
    public static final String detailClassChinTag   = "DetailClassChin";
    
    /**
     * 参考信息标签名
     */
    public static final String referencesTag        = "References";
    
    /**
     * 单个参考信息标签名
     */
    public static final String referenceTag         = "Reference";
    
    /**
     * 语言属性名
     */
    public static final String languageAttr         = "language";
    
    
    /**
     * entrypoint-Structural标签名
     */
    public static final String entrypointStructuralTag   = "EntrypointStructural";
    
    /**
     * transfer-Structural标签名
     */
    public static final String transferStructuralTag    = "TransferStructural";
    
    /**
     * transfer function标签名
     */
    public static final String transferFunctionStructuralTag    = "TransferFunctionStructural";
    
    /**
     * cleanse-Structural标签名
     */
    public static final String cleanseStructuralTag      = "CleanseStructural";
    
    /**
     * 清理函数标签名
     */
    public static final String cleanseFunctionStructuralTag = "CleanseFunctionStructural";
    
    /**
     * sourceStructuralTag标签名
     */
    public static final String sourceStructuralTag      = "SourceStructural";
    
    /**
     * sourceFunctionStructuralTag标签名
     */
    public static final String sourceFunctionStructuralTag = "SourceFunctionStructural";
    
    /**
     * write-Structural标签名
     */
    public static final String writeStructuralTag      = "WriteStructural";
    
    /**
     * sink-Structural标签
     */
    public static final String sinkStructuralTag      = "SinkStructural";
    
    /**
     * sink function标签名
     */
    public static final String sinkFunctionStructuralTag = "SinkFunctionStructural";
    
    
    public static final String obsoleteTag            = "Obsolete";
    
    /**
     * lambdaCall标签名
     */
    public static final String lambdaCallTag          = "LambdaCall";
    
    /**
     * lambdaCallStructuralTag
     */
    public static final String lambdaCallStructuralTag = "LambdaCallStructural";
    
    /**
     * Uses the Tag suffix of the element-name constants, unlike xpathAttr. The two values also
     * differ in case, so they never match each other.
     */
    public static final String xpathVersionTag        = "XpathVersion";
    
    /**
     * NotPresent标签名
     */
    public static final String notPresentTag          = "NotPresent";
    
    /**
     * 变更文件数据标签
     */
    public static final String changeFilesDataTag     = "ChangeFilesData";
    
    /**
     * 创建文件集合标签
     */
    public static final String createFilesTag         = "CreateFiles";
    
    /**
     * 修改文件集合标签
     */
    public static final String updateFilesTag         = "UpdateFiles";
    
    /**
     * 修改文件标签
     */
    public static final String fileEntryTag           = "File";
    
    
    /**
     * 规则集标签
     */
    public static final String ruleSetsTag            = "RuleSets";
    
    /**
     * 规则集元素标签
     */
    public static final String ruleSetTag             = "RuleSet";
    
    /**
     * 名称标签
     */
    public static final String nameTag                = "Name";
    
    /**
     * Maps标签
     */
    public static final String mapsTag                = "Maps";
    
    /**
     * 规则集 name 标签
     */
    public static final String ruleSetNameTag         = "RuleSetName";

}
