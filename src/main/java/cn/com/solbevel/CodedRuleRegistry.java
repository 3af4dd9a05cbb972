/*
 * Creates every coded rule and collects them in typed lists, one list per base type. It then puts
 * them into one HashMap keyed by getId. Because put replaces an existing key, two rules that share
 * an id leave only the rule from the later loop. Within one list, the later entry wins. Priority
 * is set by the order of the put loops at the end, not by the order in which the lists are
 * declared. Ids are not checked, so a null id is stored under HashMap's null key.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the id-to-rule map consulted by the analyzer.
 */
public class CodedRuleRegistry {

    private static final String RULE_PREFIX = "Rule ";
    private static final String CONFLICT_MESSAGE = ":对应多个实现";

    /**
     * Returns a new map on each call; rule instances are not shared between calls.
     */
    public static Map<String, CodedRuleBase> createRuleMap() {
        // A plain HashMap, so callers get no ordering of ids from the result.
        Map<String, CodedRuleBase> registry = new HashMap<>();

        // Each list groups rules by base type; list membership decides registration order below,
        // not behaviour.
        List<PairResolverBase> methodAliasRules = new ArrayList<>();
        // Every rule is built eagerly on each call, so an exception from any constructor aborts
        // the whole map.
        methodAliasRules.add(new DtdProcessingRule());
        methodAliasRules.add(new StartsWithRule());
        methodAliasRules.add(new ProtectedDataRule());
        methodAliasRules.add(new PageInspectorRule());
        methodAliasRules.add(new XmlDtdNoParseRule());
        methodAliasRules.add(new PathRootedRule());
        methodAliasRules.add(new DateTimeRule());

        // Registered second, so these override only localIssueRules on a clashing id.
        List<TypeMatcherBase> typeCheckRules = new ArrayList<>();
        typeCheckRules.add(new MvcActionRule());
        typeCheckRules.add(new ValidationAttributeIsValidRule());
        typeCheckRules.add(new ApiControllerRule());
        typeCheckRules.add(new SerializationConstructorRule());
        typeCheckRules.add(new EventHandlerRule());
        typeCheckRules.add(new IsValidMethodRule());
        typeCheckRules.add(new WcfValidatedParamRule());
        typeCheckRules.add(new WebMethodRule());
        typeCheckRules.add(new SerializationInfoRule());
        typeCheckRules.add(new MainMethodRule());

        // Registered after the getter and conditional groups, so they replace those on a clashing
        // id.
        List<PairResolverLocator> methodParamRules = new ArrayList<>();
        methodParamRules.add(new StringFieldDetector());
        methodParamRules.add(new ExecuteSqlRule());
        methodParamRules.add(new FromSqlRule());
        methodParamRules.add(new ExecuteSqlCommandDetector());
        methodParamRules.add(new RegexTimeoutDetector());
        methodParamRules.add(new FileUploadRule());
        methodParamRules.add(new CryptoConfigRule());
        methodParamRules.add(new FileStreamRule());
        methodParamRules.add(new PasswordDeriveRule());
        methodParamRules.add(new BooleanReturnRule());
        methodParamRules.add(new WebMethodDetector());
        methodParamRules.add(new WebMethodResultDetector());
        methodParamRules.add(new BinaryDeserializeRule());
        methodParamRules.add(new ServiceContractRule());
        methodParamRules.add(new ServerCertificateRule());
        methodParamRules.add(new UpdateModelValueProviderRule());
        methodParamRules.add(new FileParamRule());
        methodParamRules.add(new WebMethodBoolRule());
        methodParamRules.add(new TryUpdateModelDetector());
        methodParamRules.add(new FileParameterRule());
        methodParamRules.add(new BooleanTypeDetector());
        methodParamRules.add(new ModelBindingOverloadRule());
        methodParamRules.add(new FromSqlDetector());
        methodParamRules.add(new ModelBindingSignatureRule());
        methodParamRules.add(new ControllerFileContentRule());
        methodParamRules.add(new BinaryFormatterUnsafeDetector());
        methodParamRules.add(new AspNetFileParamRule());
        methodParamRules.add(new EncodingGetStringRule());
        methodParamRules.add(new HashCreateRule());
        methodParamRules.add(new AspNetFileSecondParamRule());
        methodParamRules.add(new ServiceContractRule2());
        methodParamRules.add(new WebMethodBoolRule2());
        methodParamRules.add(new WebMethodBoolTypeRule());
        methodParamRules.add(new AspNetFileStringRule());
        methodParamRules.add(new ExecuteSqlCommandRule());
        methodParamRules.add(new DeserializeRule());
        methodParamRules.add(new ExecuteSqlFacadeRule());
        methodParamRules.add(new BsonWhereDetector());
        methodParamRules.add(new ControllerFileRule());
        methodParamRules.add(new JsonTypeNameHandlingDetector());

        // Put first, so a rule from any later group that has the same id replaces these.
        List<PairRule> localIssueRules = new ArrayList<>();
        localIssueRules.add(new PasswordMemberRule());
        localIssueRules.add(new PathSeparatorRule());
        localIssueRules.add(new PasswordNameRule());
        localIssueRules.add(new ExceptionHandlingRule());
        localIssueRules.add(new ServerVariableLeakRule());
        localIssueRules.add(new SsnFieldRule());
        localIssueRules.add(new SocialSecurityNumberRule());
        localIssueRules.add(new CreditCardRule());
        localIssueRules.add(new CreditCardFieldRule());
        localIssueRules.add(new ReportRule());
        localIssueRules.add(new WcfUnvalidatedCallRule());
        localIssueRules.add(new ServerPathVariableRule());
        localIssueRules.add(new DangerousCertValidatorRule());
        localIssueRules.add(new AuthPasswordRule());
        localIssueRules.add(new SerializationRule());
        localIssueRules.add(new JsonSerializerSettingsRule());

        // Put ninth, so only advancedFlowRules can replace these.
        List<WrappedPairRule> deepAnalysisRules = new ArrayList<>();
        deepAnalysisRules.add(new TemplateWriteRule());
        deepAnalysisRules.add(new TripletInitRule());
        deepAnalysisRules.add(new TupleInitRule());
        deepAnalysisRules.add(new TripletThirdFinder());
        deepAnalysisRules.add(new HashtableAddRule());
        deepAnalysisRules.add(new HashtableKeysFinder());
        deepAnalysisRules.add(new PairChainFinder());
        deepAnalysisRules.add(new TemplateTransformRule());
        deepAnalysisRules.add(new TupleFirstRule());

        // Example: if a JsonTypeNameFinder and a PasswordNameRule returned the same id, the map
        // would keep the JsonTypeNameFinder.
        List<CleanseFunctionPairRule> advancedFlowRules = new ArrayList<>();
        advancedFlowRules.add(new JsonTypeNameFinder());
        advancedFlowRules.add(new SerialPortReadFinder());
        advancedFlowRules.add(new ProtectedMemoryFinder());
        advancedFlowRules.add(new DataContractResolverFinder());

        // A single rule, put third, after typeCheckRules.
        List<MethodReferenceFinder> methodCallRules = new ArrayList<>();
        methodCallRules.add(new SensitiveSetterRule());

        // Registered before getterRules; an OperationRule with the same id would replace these.
        List<MethodReferenceLocator> fieldTypeRules = new ArrayList<>();
        fieldTypeRules.add(new EntityKeyColumnRule());
        fieldTypeRules.add(new DllImportRule());

        // Put fifth, so these replace fieldTypeRules, typeCheckRules, methodCallRules and
        // localIssueRules on a shared id.
        List<OperationRule> getterRules = new ArrayList<>();
        getterRules.add(new DbSetPropertyRule());
        getterRules.add(new ClientBasePropertyRule());
        getterRules.add(new TableEntityGetterRule());
        getterRules.add(new DbSetGetterRule());
        getterRules.add(new ProfilePropertyGetterRule());

        // Put sixth, just ahead of methodParamRules, which can replace them.
        List<WrappedRule> conditionalRules = new ArrayList<>();
        conditionalRules.add(new ExceptionMemberRule());
        conditionalRules.add(new GetterRule());
        conditionalRules.add(new EntityRelationshipRule());
        conditionalRules.add(new SetterRule());

        // Register in priority order (later entries override earlier)
        for (PairRule rule : localIssueRules) {
            // If two entries in this list share an id, the later one in the list is kept.
            registry.put(rule.getId(), rule);
        }

        for (TypeMatcherBase rule : typeCheckRules) {
            registry.put(rule.getId(), rule);
        }

        for (MethodReferenceFinder rule : methodCallRules) {
            registry.put(rule.getId(), rule);
        }

        for (MethodReferenceLocator rule : fieldTypeRules) {
            registry.put(rule.getId(), rule);
        }

        for (OperationRule rule : getterRules) {
            registry.put(rule.getId(), rule);
        }

        for (WrappedRule rule : conditionalRules) {
            registry.put(rule.getId(), rule);
        }

        for (PairResolverLocator rule : methodParamRules) {
            registry.put(rule.getId(), rule);
        }

        // Second to last; only deepAnalysisRules and advancedFlowRules can override these.
        for (PairResolverBase rule : methodAliasRules) {
            registry.put(rule.getId(), rule);
        }

        for (WrappedPairRule rule : deepAnalysisRules) {
            registry.put(rule.getId(), rule);
        }

        // Registered last, so these always win a clash of ids.
        for (CleanseFunctionPairRule rule : advancedFlowRules) {
            registry.put(rule.getId(), rule);
        }

        // The map is mutable and built fresh, so a caller may change it without affecting other
        // callers.
        return registry;
    }
}
