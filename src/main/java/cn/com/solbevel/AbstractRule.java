/*
 * Base for LoadedRule implementations that holds an id, a version, a display name taken from an
 * optional Tag child, and an enabled flag. Rules can be built from a DOM element or from plain
 * strings. compareRule orders rules by id and then by version, and compareTo reuses it for
 * sorting.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public abstract class AbstractRule implements LoadedRule{
  private String id;
  private String version;
  @Override
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  private String tag;
  private boolean disabled;

  /**
   * DOM getAttribute yields an empty string, not null, for a missing attribute. The tag stays null
   * when there is no Tag child.
   */
  public AbstractRule(Element e) {
    this.id = e.getAttribute("id");
    this.version = e.getAttribute("version");
    Element tagElement = XmlUtils.getChild(e, "Tag");
    if(tagElement != null) {
      this.tag = XmlUtils.getText(tagElement);
    }
  }

  public AbstractRule(String id) {
    this.id = id;
  }

  public AbstractRule(String id, String tag) {
    this.id = id;
    this.tag = tag;
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getName() {
    return tag;
  }

  @Override
  public Check getExtra() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return !disabled;
  }

  /**
   * Builds a leading space followed by at most eight id characters in braces; e.g. id abcdefghij
   * gives " {abcdefgh}". A null rule or null id yields an empty string.
   */
  public static String formatShortId(LoadedRule rule) {
    if(rule == null) {
      return "";
    }

    String id = rule.getId();
    if(id == null) {
      return "";
    }

    int shortLen = Math.min(8, id.length());
    StringBuilder builder = new StringBuilder(" {");
    builder.append(id.substring(0, shortLen));
    builder.append("}");
    return builder.toString();
  }

  public static String nameOrUnknown(LoadedRule rule) {
    if(rule == null) {
      return "[未知规则]";
    } else {
      String id = rule.getId();
      if(id == null) {
        return "[未知规则]";
      } else {
        return id;
      }
    }
  }

  /**
   * Identical objects short-circuit to 0. Otherwise the first non-zero result of comparing ids,
   * then versions, decides.
   */
  public final int compareRule(@NotNull LoadedRule rule2) {
    if (this == rule2) {
      return 0;
    }

    int v;
    v = CompareUtils.compare(this.getId(), rule2.getId(), 1);
    if (v != 0) {
      return v;
    }

    v = CompareUtils.compare(this.getVersion(), rule2.getVersion(), 1);
    if (v != 0) {
      return v;
    }

    return 0;
  }

  @Override
  public boolean isBuiltIn() {
    return false;
  }

  /**
   * Throws ClassCastException if o is not a LoadedRule.
   */
  @Override
  public int compareTo(Object o) {
    return compareRule((LoadedRule) o);
  }
}
