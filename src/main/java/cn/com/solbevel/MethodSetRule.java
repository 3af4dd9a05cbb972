/*
 * Parsed form of a state-machine rule element. The constructor turns each MethodDefinition child
 * into a ConditionPair holding only a condition, and each MethodCallDefinition child into one
 * holding a condition plus a Check, all keyed by their name attribute for lookup. Each instance
 * keeps its own copy of boolean flags seeded from flagDefaults, plus an owning Machine and a tag
 * set after construction. One static registry of SignDefinition objects is shared by every
 * instance and searched by name through findDefinition.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * State Machine规则被解析的对象类
 */
public class MethodSetRule extends RuleDefinition implements PairLookup {
    public static final String keyA = "a";
    public static final String keyB = "b";
    public static final String keyC = "c";
    public static final String keyD = "d";
    public static final String keyE = "e";

    /**默认标识**/
    private static final Map<String, Boolean> flagDefaults = new HashMap<String, Boolean>();
    
    static {
        flagDefaults.put(keyA, Boolean.TRUE);
        flagDefaults.put(keyB, Boolean.TRUE);
        flagDefaults.put(keyC, Boolean.TRUE);
        flagDefaults.put(keyD, Boolean.FALSE);
        flagDefaults.put(keyE, Boolean.FALSE);
        flagDefaults.put(RuleFlag.SELF_LOOP, Boolean.FALSE);
    }
    
    private Machine machine;

    private Map<String, ConditionPair> definitions;

    /**bool值**/
    private Map<String, Boolean> flags = new HashMap<>(flagDefaults);

    private String tag;

    /**方法集定义注册表，key为名称**/
    private static Map<String, SignDefinition> registry = new HashMap<>();

    /**
     * @param machine 所属状态机
     */
    public void setMachine(Machine machine) {
        this.machine = machine;
    }
    
    /**
     * @return flags标识map
     */
    public Map<String, Boolean> getFlags() {
        return flags;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    /**
     * @param element 规则元素，解析其中的方法定义与方法调用定义
     */
    public MethodSetRule(Element element) {
        super(element);
        definitions = new HashMap<>();
        List<Element> methodDefinitions = XmlUtils.getChildren(element, XmlTagNames.methodDefinitionTag);
        for (Element methodDefChild : methodDefinitions) {
            //执行条件规则解析
            ContextFilter condition = XmlUtils.parseMethodDefinition(methodDefChild);
            //获取属性名
            String name = methodDefChild.getAttribute(XmlTagNames.nameAttr);
            //ConditionPair只是用于存储解析结果
            definitions.put(name, new ConditionPair(condition, null));
        }
        // Call definitions are parsed after plain method definitions, so when both use the same
        // name the call definition replaces the earlier entry.
        List<Element> methodCallDefinitions = XmlUtils.getChildren(element, XmlTagNames.methodCallDefinitionTag);
        for (Element methodCallDefChild : methodCallDefinitions) {
            // 获取其中的MethodDefinition子节点
            Element methodDef = XmlUtils.getChild(methodCallDefChild, XmlTagNames.methodDefinitionTag);
            // The condition comes from the nested MethodDefinition child, not from the
            // MethodCallDefinition element itself.
            ContextFilter condition = XmlUtils.parseMethodDefinition(methodDef);
            Check check = Check.parse(XmlUtils.getChild(methodCallDefChild, 
                    XmlTagNames.checkTag), false);
            String name = methodCallDefChild.getAttribute(XmlTagNames.nameAttr);
            definitions.put(name, new ConditionPair(condition, check));
        }
    }

    public String getTag() {
        return tag;
    }

    /**按名称获取方法定义**/
    @Override
    public ConditionPair lookup(String name) {
        return definitions.get(name);
    }   

    /**判断flag值**/
    public boolean isFlagSet(String flagName) {
        // flagName must be a key present in flags. For any other name get returns null, and
        // unboxing it throws NullPointerException.
        return flags.get(flagName);
    }
    
    public boolean isEnabled2() {
        // keyE defaults to false, so this stays false unless the flag was changed through
        // getFlags.
        return isFlagSet(keyE);
    }

    /**
     * 获取所属状态机
     * 
     * @return Machine
     */
    public Machine getRuleSet() {
        return machine;
    }

    /**
     * 获取语言描述
     * @return Language2
     */
    public Language2 getAnalyzer() {
        // Returns the shared ProjectScan.defaultLanguage for every rule, whatever this rule
        // contains.
        return ProjectScan.defaultLanguage;
    }
    
    public static Map<String, SignDefinition> getRegistry() {
        return registry;
    }
    
    /**
     * Because the field is static, this swaps the map for every instance at once, and
     * findDefinition reads whichever map was set last.
     */
    public static void setRegistry(Map<String, SignDefinition> registry) {
        MethodSetRule.registry = registry;
    }

    /**
     * 从registry中按名称查找定义，不存在则返回null
     * @param methodName
     * @return SignDefinition
     */
    public SignDefinition findDefinition(String methodName) {
        return registry.get(methodName);
    }
}
