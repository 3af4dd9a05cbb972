/*
 * Parses rule pin text into a list of items, each holding a slot kind and optional name segments,
 * then answers which call slots the pin covers and which name paths apply to them. The constructor
 * strips spaces, splits on commas and classifies each head. The first item alone drives the
 * main-place queries, while slot matching and segment collection scan every item. A null kind
 * stands for any indexed parameter. An optional access element is appended to the main path and
 * takes part in equality.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A pin of a rule: the places of a call that a rule reads or writes, parsed from rule text.
 * <pre>
 * pin  := item ("," item)*
 * item := head ("." name)*
 * head := "this" | "return" | "*" | n
 * </pre>
 * n is a parameter index counted from 0 without the receiver, "*" stands for every indexed
 * parameter, and the names lead into the value, e.g. "0.Headers.Cookie". Heads are read ignoring
 * case and spaces are dropped. The first item is the pin's main place.
 */
public class Argument implements Serializable, Comparable<Argument> {

    /**
     * One place: its slot (null for "*") and the names inside it (null when there are none).
     */
    private static final class Item implements Serializable {
        final ReceiverKind kind;
        final NameSegments segments;

        Item(ReceiverKind kind, NameSegments segments) {
            this.kind = kind;
            this.segments = segments;
        }

        boolean isFor(ReceiverKind slot) {
            // A wildcard item covers every slot except this, globals, outer this, return and dots,
            // so "*" reaches indexed parameters only; a named kind must match exactly.
            return kind == null ? slot != ReceiverKind.THIS && slot != ReceiverKind.GLOBALS && slot != ReceiverKind.OUTER_THIS
                    && slot != ReceiverKind.RETURN && slot != ReceiverKind.DOTS : kind == slot;
        }
    }

    private final String text;
    private final List<Item> items = new ArrayList<>();
    private final PathElement access;

    private Argument(String text, PathElement access) {
        // Spaces are removed before splitting and the stripped text is kept, so " 0 , this" and
        // "0,this" are equal and hash alike.
        this.text = text.replaceAll("\\s", "");
        this.access = access;
        for (String part : this.text.split(",")) {
            int dot = part.indexOf('.');
            // Only the head is lower-cased, so "THIS.Name" is read as this while the case of Name
            // is kept.
            String head = (dot < 0 ? part : part.substring(0, dot)).toLowerCase();
            ReceiverKind kind;
            if (head.equals("this")) {
                kind = ReceiverKind.THIS;
            } else if (head.equals("return")) {
                kind = ReceiverKind.RETURN;
            } else if (head.equals("*")) {
                kind = null;
            } else {
                // Any other head must be an integer; "foo" or an empty head from ",," makes
                // parseInt throw NumberFormatException.
                kind = ReceiverKind.ofIndex(Integer.parseInt(head));
            }
            // Segments are built from the whole item text with 1, and only when it has a dot; "0"
            // gets null segments and "0.Headers.Cookie" gets segments.
            items.add(new Item(kind, dot < 0 ? null : new NameSegments(part, 1, null, null)));
        }
    }

    /**
     * Throws NumberFormatException for a head that is none of the forms above.
     */
    public static Argument parse(String text) {
        return new Argument(text, null);
    }

    /**
     * As parse, with access added after the place, e.g. the keys of a map.
     */
    public static Argument parseAccess(String text, PathElement access) {
        return new Argument(text, access);
    }

    /**
     * Dynamic languages put a wildcard between the names of a pin, since any step may go through
     * an object of unknown shape.
     */
    public static boolean usesWildcardSeparator(Language2 language) {
        return language != null && language.isDynamic();
    }

    private Item main() {
        return items.get(0);
    }

    public boolean isThis() {
        return main().kind == ReceiverKind.THIS;
    }

    public boolean isReturn() {
        return main().kind == ReceiverKind.RETURN;
    }

    /**
     * True when the pin names a place inside the value rather than the value itself.
     */
    public boolean isIndirect() {
        return main().segments != null;
    }

    public ReceiverKind toReceiverKind() {
        return main().kind;
    }

    public NameSegments getSegments() {
        return main().segments;
    }

    /**
     * True when the pin covers parameter slot idx of function, the receiver counted as a slot.
     */
    public boolean matches(FunctionDescriptor function, int idx) {
        // The index is turned into a slot once, then any item may claim it, so "0,return" matches
        // both parameter 0 and the return slot.
        ReceiverKind slot = ReceiverKind.ofParameterChecked(function, idx, false);
        for (Item item : items) {
            if (item.isFor(slot)) {
                return true;
            }
        }
        return false;
    }

    public List<NameSegments> getSegments(FunctionDescriptor function, int idx) {
        return segmentsFor(ReceiverKind.ofParameterChecked(function, idx, false));
    }

    /**
     * The rest of the pin is its return value part.
     */
    public boolean hasRest() {
        for (Item item : items) {
            if (item.kind == ReceiverKind.RETURN) {
                return true;
            }
        }
        return false;
    }

    public List<NameSegments> getRestSegments() {
        return segmentsFor(ReceiverKind.RETURN);
    }

    private List<NameSegments> segmentsFor(ReceiverKind slot) {
        List<NameSegments> result = new ArrayList<>();
        for (Item item : items) {
            if (item.isFor(slot) && item.segments != null) {
                result.add(item.segments);
            }
        }
        return result;
    }

    /**
     * Index of the main place among the arguments of call, or -1 when the call has no such
     * argument.
     */
    public int indexIn(FunctionCall call) {
        // A wildcard main place names no single argument, so no index is sought.
        if (main().kind == null) {
            return -1;
        }
        try {
            // A call that lacks the slot raises ReceiverException, which is reported as -1 like
            // the wildcard case.
            return ReceiverKind.indexOfProperty(call, main().kind);
        } catch (ReceiverException e) {
            return -1;
        }
    }

    /**
     * The main place with its names as a path of language.
     */
    public ReceiverRef toReceiverRef(Language2 language) {
        // Without names the path is empty, so "this" alone yields a reference to the bare
        // receiver.
        ElementPath path = main().segments == null ? ElementPath.EMPTY : main().segments.toPath(language);
        // Access goes after the names, e.g. "0.Headers" with a key access points at a key inside
        // Headers of parameter 0.
        return new ReceiverRef(main().kind, access == null ? path : path.append(access));
    }

    public ReceiverRef bind(Language2 language) {
        return toReceiverRef(language);
    }

    public ReceiverRef forLanguage(Language2 language) {
        return toReceiverRef(language);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Argument && text.equals(((Argument) o).text)
                && (access == null ? ((Argument) o).access == null : access.equals(((Argument) o).access));
    }

    @Override
    public int hashCode() {
        // Hashes only the text, which keeps equal pins hashing alike even though equals also
        // compares access.
        return text.hashCode();
    }

    @Override
    public int compareTo(@NotNull Argument other) {
        // Orders by the stripped text alone, so pins differing only in access compare as 0.
        return text.compareTo(other.text);
    }

    @Override
    public String toString() {
        return text;
    }
}
