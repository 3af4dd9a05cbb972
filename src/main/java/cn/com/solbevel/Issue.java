/*
 * Records analysis findings in one static synchronized list shared by the whole process. The
 * reportIssue variants all funnel into reportIssueFull, which turns the four-int region into a
 * SourceLocation, optionally drops the finding under extra filters, then constructs an Issue. The
 * constructor derives a score and a kind label, then registers the issue under a key made from
 * rule id, location text and message. Only issues that survive filtering and registration are
 * appended to the list. compareIdentity orders them by base identity, then location, rule id and
 * message.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFile;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 问题类
 */
public class Issue extends IdentifiedSymbol{

  private String category;
  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  private String fix;
  public String getFix() {
    return fix;
  }

  public void setFix(String fix) {
    this.fix = fix;
  }

  /**
   * getIssues hands out this list itself. Per the synchronizedList contract, callers iterating it
   * must synchronize on it, since reporters may still be adding.
   */
  private static List<Issue> issues = Collections.synchronizedList(new ArrayList<Issue>());

  private RuleDescriptor rule;

  protected float score;

  protected String detail;

  private String message;

  private String filePath;

  private String typeLabel;

  public static List<Issue> getIssues() {
    return issues;
  }

  public String getTypeLabel() {
    return typeLabel;
  }

  public String getFilePath() {
    return filePath;
  }

  private SourceLocation location = null;

  /**
   * 上报问题
   *
   * @param region     位置
   * @param rule       规则
   * @param file       文件对象
   * @param message    说明
   */
  public static void reportIssue(int[] region, RuleDescriptor rule, SourceFile file, String message,
                                 String detail, String category, String fix) {
    reportIssueFull(region, false, rule, file, message, detail, category, fix);
  }

  /**
   * Note the argument order: detail comes before message here and in reportIssueChecked, while
   * reportIssueFull takes message first.
   */
  public static void reportIssueBasic(final int[] region, RuleDescriptor rule, SourceFile file, String detail, String message) {
    reportIssueChecked(region, false, rule, file, detail, message);
  }

  public static void reportIssueChecked(int[] region, boolean checkDup, RuleDescriptor rule, SourceFile file, String detail, String message) {
    reportIssueFull(region, checkDup, rule, file, message, detail, null, null);
  }

  /**
   * Builds the location, applies the filters, then appends a new Issue to the shared list. A
   * DuplicateIidException from construction is passed to IdentifiedSymbol.lookup, not rethrown, so the
   * issue is simply not added.
   */
  public static void reportIssueFull(int[] region, boolean checkDup, RuleDescriptor rule, SourceFile file, String message,
                                     String detail, String category, String fix) {
    try {
      SourceLocation location = buildLocation(region, checkDup, file);

      // The checkDup filters drop three kinds of finding. They drop any with no positive start
      // line, and a never-read-value finding whose message starts with _jspx_eval_. They also drop
      // any whose location file is not the same object as the origin file's path looked up for
      // this file.
      if (checkDup) {
        if (location.getLine() < 1) {
          return;
        }

        if ("poor_style_value_never_read".equals(rule.getDescription()) && message != null && message.matches("^_jspx_eval_.*")) {
          return;
        }

        SourceFile originFile = SkyContextHolder.getSkyContext().getOriginFiles().get(file);
        if (location.getFile() != originFile.getFilePath()) {
          return;
        }
      }

      // For the new project type, the empty-password rule always gets the same fixed message text.
      if (SkyContextHolder.getSkyContext().getProjectType() == ProjectType.NEW && "password_management_empty_password_in_configuration_file".equals(rule.getDescription())) {
        message = "空字符串";
      }

      Issue issue = new Issue(location, rule, message, detail);
      if (category != null) {
        issue.setCategory(category);
      }
      if (fix != null) {
        issue.setFix(fix);
      }

      issues.add(issue);
    } catch (DuplicateIidException e1) {
      IdentifiedSymbol.lookup(e1.message);
    }
  }

  /**
   * Construction has a side effect: report() registers the issue and may throw DuplicateIidException.
   */
  private Issue(SourceLocation location, RuleDescriptor rule, String message, String filePath) throws DuplicateIidException {
    // The fourth argument lands in filePath, and reportIssueFull passes its detail argument there.
    // score copies the rule weight at construction time and is what getCost returns.
    this.rule = rule;
    this.score = rule.getWeight();
    this.message = message;
    this.filePath = filePath;

    this.location = location;

    // type
    this.typeLabel = resolveKindLabel(location, rule);

    // Registration runs last so the hash key sees the final rule, location and message. If it
    // throws DuplicateIidException, reportIssueFull does not add the issue to the list.
    report();
  }

  /**
   * Picks a label by rule description. For other rules it falls back on the file's extension: e.g.
   * config.xml gives the node label, app.ini gives the property-value label, and anything else
   * gets the generic label. Any exception is swallowed and the generic label used, including the
   * NullPointerException that a null description raises in a String switch.
   */
  private String resolveKindLabel(SourceLocation location, RuleDescriptor rule) {
    String type = null;

    try {
      switch (rule.getDescription()) {
        case "incorrect_assignment_operator":
          type = "赋值语句";
          break;
        case "incorrect_comparison_operator":
          type = "逻辑表达式";
          break;
        case "incorrect_block_division":
          type = "if语句";
          break;
        case "useless_assignment":
          type = "变量";
          break;
        case "useless_semicolon":
          type = "语句";
          break;
        case "missing_default_statement_in_switch_statement":
          type = "switch语句";
          break;
        case "dead_code_unused_method":
          type = "方法";
          break;
        case "dead_code_unused_field":
          type = "成员变量";
          break;
        case "return_generic_wildcard_type_in_method":
          type = "类型";
          break;
        case "poor_style_value_never_read":
          type = "变量";
          break;
        case "anonymous_inner_classes_use_non_static_initializer":
          type = "初始化块";
          break;
        case "password_management_password_in_comment":
          type = "注释";
          break;
        default:
          if (location.getFile().getLastComponent().endsWith(".xml") ||
              location.getFile().getLastComponent().endsWith(".config") ||
              location.getFile().getLastComponent().endsWith(".wsdd") ||
              location.getFile().getLastComponent().endsWith(".xsi") ||
              location.getFile().getLastComponent().endsWith(".xsd") ||
              location.getFile().getLastComponent().endsWith(".settings")) {
            type = "节点";
          } else if (location.getFile().getLastComponent().endsWith(".properties") ||
              location.getFile().getLastComponent().endsWith(".ini")) {
            type = "属性值";
          } else {
            type = "路径点";
          }
      }
    } catch (Exception ignored) {

    }

    if (StringUtils.isBlank(type)) {
      type = "路径点";
    }

    return type;
  }

  /**
   * region is {startRow, startCol, endRow, endCol} and needs at least four elements, in the order
   * SourceLocation takes them.
   */
  private static SourceLocation buildLocation(int[] region, boolean checkDup, SourceFile file) {
    int startRow = region[0];
    int startCol = region[1];
    int endRow = region[2];
    int endCol = region[3];
    return new SourceLocation(startRow, startCol, endRow, endCol, file.getFilePath());
  }

  /**
   * The key concatenates rule id, location text (empty when location is null) and message, so two
   * reports matching on all three produce the same key.
   */
  protected void report() throws DuplicateIidException {
    StringBuffer hashBuffer = new StringBuffer();
    hashBuffer.append(rule.getId());
    hashBuffer.append((location != null) ? location.toString(): "");
    hashBuffer.append(message);
    IdentifiedSymbol.register(this, hashBuffer.toString());
  }

  @Override
  public int compareIdentity(@NotNull IdentifiedSymbol s) {
    // Once the base comparison ties, s is cast to Issue, so a tie with another kind of symbol
    // throws ClassCastException. Remaining ties fall through to location, rule id and message.
    int v = super.compareIdentity(s);
    if (v != 0) {
      return v;
    }

    Issue o = (Issue) s;

    v = CompareUtils.compare(this.location, o.location, 1);
    if (v != 0) {
      return v;
    }

    v = this.rule.getId().compareTo(o.rule.getId());
    if (v != 0) {
      return v;
    }

    v = CompareUtils.compare(this.message, o.message, 1);
    if (v != 0) {
      return v;
    }

    return 0;
  }

  @Override public RuleDescriptor getDeclaration() {
    return rule;
  }

  @Override
  public String getKind() {
    return "structural";
  }

  @Override
  public HashObject getHashObj() {
    return null;
  }

  @Override
  protected void collectFiles(Collection<AbstractSourceLocation> files) {
  }

  @Override
  public AbstractSourceLocation getSourceFile() {
    return location;
  }

  @Override
  public Language getSymbol() {
    return null;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public float getCost() {
    return score;
  }

}
