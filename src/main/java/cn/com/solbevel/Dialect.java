/*
 * Pairs a text with a language and interns the pair, so equal pairs share one instance until the
 * table is cleared. MethodInfo uses it as a reference prefix for methods that have no owner.
 * Equality checks the language with isSameAs and compares the text, while the hash uses only the
 * text.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class Dialect implements Serializable {

    /**
     * Each interned instance is mapped to itself; the table is static and shared by every caller.
     */
    private static final LinkedHashMap<Dialect, Dialect> internTable = new LinkedHashMap<>();

    /**
     * Transient, so an instance read back from a stream has a null language.
     */
    protected final transient Language2 language;

    protected final String text;

    public static void clearInternTable() {
        internTable.clear();
    }

    public static Dialect intern(String str, Language2 lang) {
        // Every call builds a new candidate, which is dropped when an equal instance is already
        // stored.
        Dialect cand = new Dialect(str, lang);
        if (internTable.containsKey(cand))
            return internTable.get(cand);
        internTable.put(cand, cand);
        return cand;
    }

    public static Dialect internEmpty(Language2 lang) {
        return intern("", lang);
    }

    protected Dialect(String str, Language2 lang) {
        this.language = lang;
        this.text = str;
    }

    @Override
    public String toString() {
        return (new StringBuilder("{ ")).append(this.language).append(", ").append(StringEscapeUtils.escapeJava(this.text)).append(" }").toString();
    }

    public Language2 getLanguage() {
        return this.language;
    }

    public String getLanguageCode() {
        // Gives the language's separator, which getFullName places after the reference text.
        return this.language.getSeparator();
    }

    public String getText() {
        return this.text;
    }

    public boolean isEmpty() {
        return this.text.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Dialect)) {
            return false;
        }
        Dialect other = (Dialect) obj;
        if (!this.language.isSameAs(other.language))
            return false;
        return ((this.text != null) ? this.text.equals(other.text) : (other.text == null));
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal instances have equal text; instances that differ
        // only in language fall into the same bucket.
        return (this.text != null) ? this.text.hashCode() : 0;
    }
}
