/*
 * Sets up the stateful rules. loadRules puts the message definition of every state name into the
 * shared MethodSetRule registry, binds a marker under "@Escape" in the rule repository, then
 * builds the checkers and returns them keyed by id. The registry and the repository are global, so
 * each call changes what later lookups see, and each call creates new checker instances.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static setup code and no instance state.
 */
public class ControlflowRuleLoader {
  public static Map<String, RuleBuilderBase> loadRules() {
    Object mixin = null;
    // Each entry's name is its registry key. Entries are put in list order, so several stage names
    // used by the checkers, such as "resource/form_without_antiforgery_token/live_form", must
    // match a name added here.
    List<SignDefinition> signs = new ArrayList();

    // Cookie states: one for creating a cookie, and one each for a missing Secure flag, HttpOnly
    // not set to true, and a domain that is too broad.
    signs.add(new SignDefinition("createCookie", "创建Cookie"));
    signs
        .add(
            new SignDefinition("insecureCookieUsed", "Cookie没有设置Secure"));
    signs
        .add(
            new SignDefinition(
                "nonHttpOnlyCookieUsed",
                "Cookie没有将HttpOnly设置true"));
    signs
        .add(
            new SignDefinition(
                "cookieWithDefaultDomainUsed",
                "Cookie设置了过宽的域"));
    // Impersonation states mark where a security context is assumed and where it is not undone.
    signs.add(new SignDefinition("impersonating/begin", "模拟安全上下文"));
    signs.add(new SignDefinition("impersonating/begin", "模拟安全上下文"));
    signs.add(new SignDefinition("impersonating/notundone", "安全上下文未撤消"));
    // Messages carry placeholders like %f, %{p} or %{p:return value}. The first string of each
    // NamePair names the placeholder its own text refers to.
    SignDefinition mayReturnNull = new SignDefinition("nullreturn/mayReturnNull", "%f 可能返回NULL");
    mayReturnNull.addFirst(new NamePair("p", "%{p} 可能为NULL"));
    signs.add(mayReturnNull);
    signs.add(new SignDefinition("nullreturn/used", "%{p:return value}没有进行null检查"));
    // Resource definitions have a null main message and take their text only from the two pairs.
    // The first pair says the variable holds the resource; the second says it no longer does.
    SignDefinition used = new SignDefinition("resource/acquired", null);
    used.addFirst(new NamePair("r", "%{r} 引用一个分配的资源"));
    used.addSecond(new NamePair("r", "%{r} 不再引用一个分配的资源"));
    signs.add(used);
    signs.add(new SignDefinition("resource/leaked", "资源泄漏"));
    // The database, directory and generic db resources follow the same two-pair pattern as
    // resource/acquired, each with its own placeholder name.
    SignDefinition dbconnectionUsed = new SignDefinition("resource/dbconnection/acquired", null);
    dbconnectionUsed.addFirst(new NamePair("con", "%{con} 引用一个数据库连接"));
    dbconnectionUsed.addSecond(new NamePair("con", "%{con} 不在引用一个数据库连接"));
    signs.add(dbconnectionUsed);
    SignDefinition dbcommandUsed = new SignDefinition("resource/dbcommand/acquired", null);
    dbcommandUsed.addFirst(new NamePair("com", "%{con} 引用一个数据库command"));
    dbcommandUsed.addSecond(new NamePair("com", "%{con} 不在引用一个数据库command"));
    signs.add(dbcommandUsed);
    SignDefinition dbreaderUsed = new SignDefinition("resource/dbreader/acquired", null);
    dbreaderUsed.addFirst(new NamePair("r", "%{r} 引用一个数据库reader"));
    dbreaderUsed.addSecond(new NamePair("r", "%{r} 不在引用一个数据库reader"));
    signs.add(dbreaderUsed);
    SignDefinition dbUsed = new SignDefinition("resource/db/acquired", null);
    dbUsed.addFirst(new NamePair("r", "%{r} 引用一个数据库资源"));
    dbUsed.addSecond(new NamePair("r", "%{r} 不在引用一个数据库资源"));
    signs.add(dbUsed);
    SignDefinition directoryUsed = new SignDefinition("resource/directory/acquired", null);
    directoryUsed.addFirst(new NamePair("r", "%{r} 引用一个文件夹资源"));
    directoryUsed.addSecond(new NamePair("r", "%{r} 不在引用一个文件夹资源"));
    signs.add(directoryUsed);
    // The leaked and lock names carry one fixed message and no pairs.
    signs.add(new SignDefinition("resource/db/lock", "数据库资源泄漏"));
    signs.add(new SignDefinition("resource/db/leaked", "数据库资源泄漏"));
    signs.add(new SignDefinition("resource/directory/leaked", "文件夹资源泄漏"));
    // The two intptr states concern an unmanaged buffer that holds private information.
    signs.add(
        new SignDefinition(
            "resource/intptr_to_private/live",
            "%{intptr} 对应的非托管缓存区包含私人信息"));
    signs.add(
        new SignDefinition(
            "resource/intptr_to_private/not_zeroed",
            "包含私人信息非托管缓存区没有初始化"));
    // The xxe names cover XML readers and document parsing that allow DTD processing or external
    // entity resolution, plus the creation of settings, readers and documents.
    signs.add(new SignDefinition("xxe/newunsafereader", "已实例化XML读取器，允许DTD处理"));
    signs.add(new SignDefinition("xxe/unsafedtduse", "XML文档分析，允许DTD处理"));
    signs.add(new SignDefinition("xxe/newunsafexxereader", "已实例化XML读取器，允许外部实体解析"));
    signs.add(new SignDefinition("xxe/unsafexxeuse", "XML文档解析，允许外部实体解析"));
    signs.add(new SignDefinition("xxe/newsettings", "XxmlReaderSettings初始化"));
    signs.add(new SignDefinition("xxe/newreader", "XMLReader初始化"));
    signs.add(new SignDefinition("xxe/newdocument", "XMLDocument初始化"));
    signs
        .add(
            new SignDefinition(
                "resource/form_without_antiforgery_token/live_form",
                "%{mvcform} 引用一个活动表单上下文"));
    signs
        .add(
            new SignDefinition(
                "resource/form_without_antiforgery_token/no_token",
                "%{mvcform} 在表单范围之外，没有antiforgery修饰符"));

    // Null states: a field declared with a null value, a null check before dereference, and a
    // dereference without such a check.
    signs.add(new SignDefinition("null/initialized", "%{f}被申明一个null值"));
    signs.add(new SignDefinition("null/checked", "%{f}被取消引用之前，检查null值"));
    signs.add(new SignDefinition("null/dereference", "%{f}被取消引用之前，未检查null值"));

    // The "key/..." and "statedesc.dotnet.key...." names are separate registry keys, so each has
    // its own message even where the wording is close.
    signs.add(new SignDefinition("key/initialized", "密钥算法已经初始化"));
    signs.add(new SignDefinition("key/not_zeroed", "密钥没有在内存中清除"));
    signs.add(new SignDefinition("statedesc.dotnet.key.initialized", "密钥算法初始化"));
    signs.add(new SignDefinition("statedesc.dotnet.key.not_zeroed", "内存中没有清除Key"));

    // Registration must finish before createCheckers runs below.
    for (SignDefinition sign : signs) {
      // Each definition is put under its own name in the global registry, following list order.
      MethodSetRule.getRegistry().put(sign.getName(), sign);
    }

    RuleRepository rs = RuleLoader.getRuleRepository();

    // Each call binds a new marker instance under the fixed name "@Escape".
    RuleBindingMarker eplaceholder = new RuleBindingMarker();
    rs.getRuleBindings().put("@Escape", eplaceholder);

    // The checkers are built only after the state names and the marker are in place.
    Map<String, RuleBuilderBase> rules = createCheckers();

    return rules;
  }

  /**
   * One instance per checker, indexed by getId(). Ids must be distinct, because a later item with
   * the same id replaces the earlier one in the HashMap. The returned map does not keep this
   * insertion order.
   */
  private static Map<String, RuleBuilderBase> createCheckers() {
    Map<String, RuleBuilderBase> result = new HashMap();
    List<RuleBuilderBase> items = new ArrayList();

    // The order of these additions has no effect on the result's keys, which come from each
    // checker's getId.
    items.add(new CloseableRules());
    items.add(new ReturnValueCompareRule());
    items.add(new LockRules());
    items.add(new CookieRules());
    items.add(new MvcFormRules());
    items.add(new CookieSecureRule());
    items.add(new JsonpConfigRule());
    items.add(new NullCheckRule());
    items.add(new XmlSettingsValidationRules());
    items.add(new XmlReaderValidationRules());
    items.add(new NullStateDereferenceRules());
    items.add(new SecureStringIntPtrLifecycleRules());
    items.add(new SecureStringIntPtrLifecycleRulesAlt());
    items.add(new DirectoryResourceLifecycleRules());
    items.add(new DirectoryResourceDisposalRules());
    items.add(new AllocationRules());
    items.add(new DisposeTrackingRules());
    items.add(new ObjectDisposalRules());
    items.add(new ResourceLifecycleRules());
    items.add(new DatabaseConnectionRules());
    items.add(new DataSourceLoadRules());
    items.add(new ComResourceLifecycleRules());
    items.add(new StreamWrapRules());
    items.add(new XxeSettingsRules());
    items.add(new XmlDocumentXxeRules());
    items.add(new XmlReaderXxeRules());
    items.add(new XmlSettingsXxeRules());
    items.add(new MailSendRule());
    items.add(new ResourceDisposalRule());
    items.add(new ImpersonationRules());

    for (RuleBuilderBase item : items) {
      result.put(item.getId(), item);
    }

    return result;
  }
}
