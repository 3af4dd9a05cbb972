/*
 * Constructs one instance of each security rule into a list, then stores each under its getId
 * value in a new HashMap that is returned to the caller. The list only fixes the order in which
 * put is called and is dropped once the method returns.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the lookup from rule id to rule instance.
 */
public class SecurityRuleRegistry {
  /**
   * Each call builds fresh instances, so two callers get separate maps and separate rule objects.
   */
  public static Map<String, SecurityRule> createRules() {
    // HashMap iteration order is unrelated to the order rules are added below. Callers that walk
    // the map must not rely on list order.
    final Map<String, SecurityRule> registry = new HashMap<>();
    // Adding a rule means appending its constructor call here and giving it an id unused by any
    // other rule. A class missing from this list is never reachable through the map.
    final List<SecurityRule> security = new ArrayList<SecurityRule>();
    // Every rule is constructed eagerly here, so a constructor that throws makes createRules fail
    // as a whole and no partial map is returned.
    security.add(new ConstantArgumentRule());
    security.add(new ExplicitGcRule());
    security.add(new NullRefCatchRule());
    security.add(new DelegateCloneableRule());
    security.add(new ThreadInterruptSwallowRule());
    security.add(new MvcControllerActionRule());
    security.add(new AntiForgeryRule());
    security.add(new HttpPostActionChecker());
    security.add(new MvcPublicSetterActionChecker());
    security.add(new AspNetCoreActionChecker());
    security.add(new UnboundActionChecker());
    security.add(new RequiredValueTypeRule());
    security.add(new DirectoryContextRule());
    security.add(new HardcodedPasswordRule());
    security.add(new PasswordFieldRule());
    security.add(new JsonGetRequestRule());
    security.add(new JsonHttpGetRule());
    security.add(new JsonResultNoVerbRule());
    security.add(new EqualsWithoutHashCodeRule());
    security.add(new SerializableDelegateRule());
    security.add(new EqualityComparerRule());
    security.add(new OverPostingChecker());
    security.add(new SessionStateRule());
    security.add(new EqualsOverrideRule());
    security.add(new NullEqualsRule());
    security.add(new NullLikePasswordRule());
    security.add(new HttpPostedFileRule());
    security.add(new RequiredSetterRule());
    security.add(new BeginRequestRule());
    security.add(new ExceptionHandlerRule());
    security.add(new CookieExpiresRule());
    security.add(new PasswordFieldChecker());
    security.add(new EntityObjectRule());
    security.add(new EntityUpdateModelRule());
    security.add(new CollectionToStringRule());
    security.add(new RoamingFolderRule());
    security.add(new UnusedFieldRule());
    security.add(new UnusedPrivateMethodRule());
    security.add(new ApiControllerValidationRule());
    security.add(new ModelBindingRule());
    security.add(new ConcatenationRule());
    security.add(new StringEqualityRule());
    security.add(new ValidateRequestRule());
    security.add(new AllowHtmlRule());
    security.add(new ValidateInputRule());
    security.add(new PasswordPropertyRule());
    security.add(new ExposedCommandRule());
    security.add(new UnsafeModelBindingRule());
    security.add(new ViewModelExposureRule());
    security.add(new UnboundControllerPropertyRule());
    security.add(new SignalRConfigRule());
    security.add(new MainEntryPointRule());
    security.add(new EcbCipherModeRule());
    security.add(new ExposedListRule());
    security.add(new PermissionCheckRule());
    security.add(new PasswordDeriveBytesRule());
    security.add(new Rfc2898DeriveBytesRule());
    security.add(new HmacConstantKeyChecker());
    security.add(new SecurityAssertTypeRule());
    security.add(new SecurityAssertMethodRule());
    security.add(new HeaderRemoveFinder());
    security.add(new XssBlockModeFinder());
    security.add(new WebSocketAcceptFinder());
    security.add(new HmacEmptyKeyRule());
    security.add(new EmptyPasswordDeriveBytesRule());
    security.add(new Rfc2898DeriveBytesEmptyPasswordRule());
    security.add(new UploadActionChecker());
    security.add(new AsyncUploadActionChecker());
    security.add(new SignedInfoRsaSha1Rule());
    security.add(new WeakHashGetterRule());
    security.add(new WeakHashClassRule());
    security.add(new WeakHashAlgorithmRule());
    security.add(new HashAlgorithmCreateRule());
    security.add(new PrincipalPermissionRule());
    security.add(new WcfSecurityModeRule());
    security.add(new EncryptedXmlRsa15Rule());
    security.add(new RsaPkcs1EncryptionRule());
    security.add(new InsecureProtocolRule());
    security.add(new ValidationResultRule());
    security.add(new GetterListRule());
    security.add(new ActionMethodChecker());
    security.add(new TryUpdateModelRule());
    security.add(new UpdateModelRule());
    security.add(new UpdateModelCallRule());
    security.add(new WeakCipherRule());
    security.add(new XmlEncWeakRule());
    security.add(new NullPasswordFieldRule());
    security.add(new BasicHttpSecurityRule());
    security.add(new ControllerBaseBindRule());
    security.add(new UpdateModelAsyncRule());
    security.add(new TryUpdateModelAsyncRule());
    security.add(new MessageSecurityRule());
    security.add(new ChainedRule());
    security.add(new SignalRMapFinder());
    security.add(new NoSniffRule());
    security.add(new RemovedNoSniffRule());
    security.add(new ChartImageStorageRule());
    security.add(new NoAsyncTimeoutTypeRule());
    security.add(new XmlDtdParseRule());
    security.add(new NoAsyncTimeoutMethodRule());
    security.add(new ValidateInputFalseRule());
    security.add(new TransportCredentialRule());
    security.add(new WeakEncryptionMethodRule());
    security.add(new AnonymousAuthRule());
    security.add(new DeriveBytesRule());
    security.add(new PasswordPatternRule());
    security.add(new InitPasswordChecker());
    security.add(new PasswordComparisonChecker());
    security.add(new HardcodedPasswordComparisonRule());
    security.add(new EncodingGetRule());
    security.add(new DelegateTypeRule());
    security.add(new CertificateCallbackRule());
    security.add(new DisposeRule());
    security.add(new NamingSuffixRule());
    // Ids must be distinct. When two rules return the same id, put keeps only the one added later
    // and the earlier rule silently disappears from the map. getId is called once per rule at this
    // point, so an id must be fixed when the rule is constructed. A null id would still be stored,
    // because HashMap accepts a null key.
    for (final SecurityRule rule : security) {
      // put returns the rule previously stored under the same id, or null. A non-null result here
      // means an earlier rule in the list has just been replaced.
      final SecurityRule existing = registry.put(rule.getId(), rule);
    }
    // The map holds one entry per distinct id, so it can be smaller than the list. With the 114
    // rules above and all ids distinct it has 114 entries, and if two rules share an id it has
    // 113.
    return registry;
  }
}
