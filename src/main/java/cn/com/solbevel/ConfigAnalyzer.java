/*
 * Checks configuration-like files against the XML rules. execute keeps the rules that have an XML
 * part and a file pattern. It merges the config, xml and settings files into one ordered set and
 * scans each file while advancing a counted progress phase. scanFile parses a file only when a
 * rule fits it and reports through Issue. A failure in one file is logged and the scan moves on to
 * the next file.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.xpath.objects.XObject;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.NodeList;

import cn.com.solbevel.util.SourceFile;

/**
 * Phase-one task over the project's config, xml and settings files. Each XML rule definition whose File
 * pattern matches a file's name is checked there: a rule with an ElementParser of its id runs that
 * parser, any other evaluates its xpath. A rule is reported once per file, at the line its reportAt
 * expression or its xpath points to, when the xpath finds something, or, for a NotPresent rule,
 * when it finds nothing.
 */
public class ConfigAnalyzer extends AnalysisTask {

    /**
     * A rule whose id equals one of these parsers' tagName is handled by that parser instead of by
     * its xpath.
     */
    private static final ElementParser[] parsers = { new FilterMappingChecker(), new ServletMappingChecker() };

    private final ProjectScan project;

    public ConfigAnalyzer(ProjectScan project) {
        this.project = project;
    }

    @Override
    public void execute() {
        List<ConfigRule> rules = new ArrayList<>();
        for (ConfigRule rule : RuleLoader.getRuleRepository().getRuleDefinitions()) {
            if (rule.isXml() && rule.getFileTarget() != null) {
                rules.add(rule);
            }
        }
        // The TreeSet orders the files and drops a file listed in more than one group. Each file
        // is therefore scanned once, and the progress total equals the number of distinct files.
        Set<SourceFile> files = new TreeSet<>(this.project.getConfigFiles());
        files.addAll(this.project.getXmlFiles());
        files.addAll(this.project.getSettingsFiles());
        ScanProgress.beginCountedPhase(ScanPhase.CONFIG, files.size());
        for (SourceFile file : files) {
            // Exceptions are caught per file, so one bad file only logs its path. finally steps
            // the progress even on failure, which keeps the step count equal to the total given to
            // beginCountedPhase.
            try {
                scanFile(file, rules);
            } catch (Exception e) {
                LoggerHolder.getLogger().error("配置文件检测异常:" + file.getPlatformNeutralPath(), e);
            } finally {
                ScanProgress.step();
            }
        }
        ScanProgress.endPhase();
    }

    private void scanFile(SourceFile file, List<ConfigRule> rules) {
        XPathQuery query = null;
        for (ConfigRule rule : rules) {
            if (!rule.getFileTarget().matches(file.getName())) {
                continue;
            }
            // The file is parsed once, for the first rule that fits it; a file that does not parse
            // is skipped.
            if (query == null) {
                query = new XmlContext(file).createContext();
            }
            if (query.getElement() == null) {
                return;
            }
            ElementParser parser = parserFor(rule);
            if (parser != null) {
                // The parser receives the document root and does its own matching and reporting.
                // No xpath or NotPresent check applies to it.
                parser.parse(query, query.getElement(), rule);
            } else if (rule.getXpath() != null && isFound(query, rule) != rule.isNotPresent()) {
                StringBuilder elementName = new StringBuilder();
                // findLine fills elementName, which is then passed as both text arguments of the
                // issue.
                int line = query.findLine(rule.getXpath(), rule.getReportAt(), elementName);
                Issue.reportIssueBasic(new int[] {line, 0, line, 0}, rule, file, elementName.toString(), elementName.toString());
            }
        }
    }

    private static ElementParser parserFor(ConfigRule rule) {
        for (ElementParser parser : parsers) {
            if (parser.tagName().equals(rule.getId())) {
                return parser;
            }
        }
        return null;
    }

    /**
     * XPath 2 expressions go through evaluateNodes, which gives a node list or a boolean; the
     * others through evaluate. An expression that fails to evaluate finds nothing.
     */
    private static boolean isFound(XPathQuery query, ConfigRule rule) {
        // xpathVersion is 0 when the rule gives no version or a non-number, so those rules take
        // the evaluate path below.
        if (rule.getXpathVersion() >= 2) {
            Object result = query.evaluateNodes(rule.getXpath());
            if (result instanceof NodeList) {
                return ((NodeList) result).getLength() > 0;
            }
            return Boolean.TRUE.equals(result);
        }
        XObject result = query.evaluate(rule.getXpath());
        try {
            // For XPath 1 results, bool() gives the XPath boolean of the object. A non-empty node
            // set, a non-empty string or a non-zero number therefore counts as found.
            return result != null && result.bool();
        } catch (Exception e) {
            return false;
        }
    }

    @NotNull
    @Override
    public String getLabel() {
        return "ConfigAnalyzer";
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "ConfigAnalyzer";
    }

    @NotNull
    @Override
    public String getTitle() {
        return "config";
    }

    @Override
    public void reset() {
        // Only the CONFIG_ANALYSIS phase is expired. The rule list and file set are local to
        // execute and are rebuilt on every run.
        this.context.getPhaseProgress().expire(AnalysisPhase.CONFIG_ANALYSIS);
    }
}
