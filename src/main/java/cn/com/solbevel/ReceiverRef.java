/*
 * Pairs a receiver kind with a path inside it. It serves as a binding whose substitution is that
 * path and whose types are null. Equality, hashing and ordering combine the kind and then the
 * path. format prints a globals reference as a braced name taken from the path.
 */
package cn.com.solbevel;

import java.util.Iterator;

public final class ReceiverRef implements TypedBinding, SerializableMarker, Comparable {
  public final ReceiverKind kind;
  public final ElementPath path;

  public ReceiverKind getKind() {
    return kind;
  }

  public ElementPath getPathOf() {
    return path;
  }

  public ReceiverRef(ReceiverKind kind, ElementPath path) {
    this.kind = kind;
    this.path = path;
  }

  /**
   * Non-null references of any kind except GLOBALS count. A GLOBALS reference counts only if its
   * path contains a property, name or value element, rather than only wildcards or other markers.
   */
  public boolean isDefiniteReceiver() {
    if (kind == null || path == null) {
      return false;
    }
    if (kind != ReceiverKind.GLOBALS) {
      return true;
    }
    Iterator iterator = path.iterator();
    PathElement element;
    do {
      if (!iterator.hasNext()) {
        return false;
      }

      element = (PathElement) iterator.next();
    } while (!(element instanceof PropertyElement) && !(element instanceof NameElement) && !(element instanceof ValueElement));
    return true;
  }

  @Override
  public ElementPath getSubstitution() {
    return path;
  }

  @Override
  public AccessPathRef getDeclaredType() {
    return null;
  }

  @Override
  public AccessPathRef getType() {
    return null;
  }

  @Override
  public boolean isGeneric() {
    return false;
  }

  /**
   * For GLOBALS, a leading wildcard is dropped. Wildcards, references and Segment elements are
   * then skipped, and generated names are consumed, until the first non-generated name; that name
   * goes in braces before the rest of the path. If the path runs out first, the language's globals
   * name is used with nothing after it.
   */
  public String format(Language2 language) {
    if (kind == ReceiverKind.GLOBALS) {
      ElementPath rest = path;
      if (rest.first() == ElementPath.WILDCARD) {
        rest = ElementPath.tail(rest);
      }
      String s;
      for (;;) {
        PathElement element = rest.first();

        if (element == null) {
          s = language.getGlobalsName();
          rest = ElementPath.EMPTY;
          break;
        }
        if (element == ElementPath.WILDCARD ||
            element == ElementPath.REFERENCE ||
            element instanceof Segment) {
          rest = ElementPath.tail(rest);
          continue;
        }
        s = element.toString();
        rest = ElementPath.tail(rest);
        if (!ExpressionNames.isGeneratedName(s)) {
          break;
        }
      }

      StringBuilder builder = new StringBuilder();
      builder.append('{');
      builder.append(s);
      builder.append('}');
      rest.appendTo(builder, language);
      return builder.toString();
    } else {
      StringBuilder builder1 = new StringBuilder(kind.format(language));
      path.appendTo(builder1, language);
      return builder1.toString();
    }
  }

  public boolean isReturn() {
    if (kind == ReceiverKind.RETURN) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    // An empty path prints only the kind, e.g. this; otherwise the kind, a dot and the path.
    return path.equals(ElementPath.EMPTY) ? kind.toString() : kind + "." + path;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj != null && getClass() == obj.getClass()) {
      ReceiverRef other = (ReceiverRef) obj;
      return path.equals(other.path) && kind.equals(other.kind);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Built from the same two fields that equals compares.
    return 31 * kind.hashCode() + path.hashCode();
  }

  public int compareRef(ReceiverRef other) {
    // Compares kind order first, so RETURN comes before THIS and indexed kinds come last, and then
    // compares paths.
    int i = kind.compareKind(other.kind);
    if (i != 0) {
      return i;
    } else {
      return path.compareWith(other.path);
    }
  }

  @Override
  public int compareTo(Object other) {
    return compareRef((ReceiverRef) other);
  }
}
