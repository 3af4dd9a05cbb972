/*
 * Builds, for each language, an index from tag names (method and field member names) to the tagged
 * sources that carry them, plus one TaintIndex instance per language that holds named summaries.
 * init runs once per language: it creates the instance and tags a ValueSource for each type in the
 * engine's name table with its ancestors' members. propagateAliases follows each alias chain to a
 * defining summary or declared type, records aliased types, and merges the chain's summaries and
 * tags into the aliasing name's summary. collectSources answers a tag query by combining the
 * per-tag source sets, smallest first, and skips tags already covered. All shared state sits in
 * static maps.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public class TaintIndex implements Serializable {

    /**
     * One index per language, created by initLanguage and read by propagateAliases and
     * forLanguage.
     */
    private static HashMap<Language2, TaintIndex> instances = new HashMap<Language2, TaintIndex>();
    /**
     * For each language, maps a name to the name it aliases; propagateAliases follows these links
     * one hop at a time.
     */
    private static HashMap<Language2, HashMap<String, String>> aliases
            = new HashMap<Language2, HashMap<String, String>>();
    /**
     * For each language, maps a tag to every source indexed under it.
     */
    private static HashMap<Language2, HashMap<String, PersistentSet<TaggedSource>>> sourcesByLanguage
            = new HashMap<Language2, HashMap<String, PersistentSet<TaggedSource>>>();
    /**
     * Named summaries for this language, read through getSummary.
     */
    private Map<String, TaggedSource> summaries = new HashMap<String, TaggedSource>();

    private final Language2 language;

    public TaintIndex(Language2 language) {
        this.language = language;
    }

    private static void addSummary(final Language2 language,
                                   final String summary,
                                   final TaggedSource src) {
        // Indexes, per language, which sources can carry a given tag name.

        HashMap<String, PersistentSet<TaggedSource>> sourceList = sourcesByLanguage.get(language);
        if (sourceList == null) {
            sourceList = new HashMap<String, PersistentSet<TaggedSource>>();
            sourcesByLanguage.put(language, sourceList);
        }

        PersistentSet<TaggedSource> sources = sourceList.get(summary);
        if (sources == null)
            sources = PersistentSet.empty();

        // The appended set is stored back under the tag, replacing the previous set.
        sourceList.put(summary, sources.append(src));
    }

    public static void propagateAliases() {
        for (Language2 language : aliases.keySet()) {
            // Languages whose index was never created by init are skipped.
            TaintIndex taintIndexByLang = instances.get(language);
            if (taintIndexByLang == null)
                continue;

            Map<String, String> allAliases = aliases.get(language);
            if (allAliases == null)
                continue;

            // Used only when an aliased name has no summary, to find a declared type with that
            // name.
            NameTable table = AnalysisEngine.getInstance().getNameTable();

            for (String name : allAliases.keySet()) {
                TypeMeta t = null;

                Set<String> alreadyResolved = new HashSet<String>();

                String target = name;
                TaggedSource targetSummary = taintIndexByLang.getSummary(target);
                boolean unresolved = false;

                // Find the type which is the actual definition
                while (true) {
                    // Example: a aliases b and b aliases c, where b has a summary and c has none
                    // but the name table knows type C. The loop adds b's operand to the aliased
                    // types of a's operand, then adds C to b's operand, sets t to C and stops.
                    // alreadyResolved ends as {b, c}.
                    String alias = allAliases.get(target);
                    if (alias == null)
                        break;

                    if (alreadyResolved.contains(alias)) { // check for alias loops
                        ProjectLogger.fine(20378, alias, name);
                        unresolved = true;
                        break;
                    }

                    target = alias;
                    alreadyResolved.add(alias);

                    TaggedSource aliasedSummary = taintIndexByLang.getSummary(alias);
                    TypeMeta aliasedType;
                    if (aliasedSummary != null)
                        aliasedType = aliasedSummary.getOperand();
                    else {
                        FluentList<TypeMeta> typesByName = table.lookupTypes(alias, language);
                        // An unknown name marks the chain unresolved, so nothing is merged for
                        // this name, but aliased types added in earlier hops remain.
                        if (typesByName.isEmpty()) {
                            // NOTE: Ignore this alias
                            ProjectLogger.fine(20379, name, alias);
                            unresolved = true;
                            break;
                        }
                        // Only the first type found under that name is used.
                        aliasedType = t = typesByName.get(0);
                    }

                    // Skipped when the previous link has no summary; the chain still continues.
                    if (targetSummary != null)
                        targetSummary.getOperand().addAliasedTypes(new PersistentSet<TypeMeta>(aliasedType));

                    // Stop once a declared type has been found
                    if (t != null)
                        break;
                    // The next hop attaches its type to this link's summary, which may be null.
                    targetSummary = aliasedSummary;
                }

                if (unresolved)
                    continue;

                // A name with no summary of its own gets no merge, even when its chain resolved.
                TaggedSource summary = taintIndexByLang.getSummary(name);
                if (summary == null)
                    continue;

                // This is where we pull the fields from the target back into the description of the
                // aliased target
                for (String alias : alreadyResolved) {
                    TaggedSource aliasSummary = taintIndexByLang.getSummary(alias);
                    if (aliasSummary == null)
                        continue;

                    // The difference is taken before the merge, so only tags that summary does not
                    // yet carry are indexed under it.
                    for (String tag : aliasSummary.getTags().difference(summary.getTags()))
                        addSummary(language, tag, summary);

                    summary.merge(aliasSummary);
                }

                // When the chain ended at a declared type, that type's ancestor members are also
                // tagged onto summary and indexed.
                if (t != null)
                    collectTaints(summary, t);
            }
        }
    }


    /**
     * Reached through reservedNames; collectTaints skips field names in this set when tagging
     * JavaScript types.
     */
    private static PersistentSet<String> jsReservedNames = new PersistentSet<String>(new String[] {
            "~parent", "prototype", "~method", "~environment", "~scope", "arguments", "length", "__proto__"
    });

    /**
     * Plays the same role for Ruby types.
     */
    private static PersistentSet<String> rubyKernelNames = new PersistentSet<String>(new String[] {
            "functions", "__callee__", "cmd", "abort", "at_exit", "autoload", "binding", "block_given?", "callcc",
            "caller", "catch", "chomp", "chop", "eval", "exec", "exit", "exit!", "fail", "fork", "format", "gets",
            "global_variables", "gsub", "iterator?", "lambda", "load", "local_variables", "loop", "open", "p", "print",
            "printf", "proc", "putc", "puts", "raise", "rand", "readline", "readlines", "require", "require_relative",
            "select", "set_trace_func", "sleep", "spawn", "sprintf", "srand", "sub", "syscall", "system", "test",
            "throw", "trace_var", "trap", "untrace_var", "warn", "__send__", "send", "public_send", "method",
            "to_s"
    });

    /**
     * Guards init so initLanguage runs at most once per language.
     */
    private static HashSet<Language2> initializedLanguages = new HashSet<Language2>();

    private static void initLanguage(final Language2 language) {
        Map<String, TypeMeta> allTypes = AnalysisEngine.getInstance().getNameTable().getTypes(language);

        TaintIndex index = instances.get(language);
        if (index == null) {
            index = new TaintIndex(language);
            instances.put(language, index);
        }

        for (TypeMeta t : allTypes.values()) {
            // Skip the module meta-types (names ending in "~module") in languages that have them
            if (language.hasModuleTypes()) {
                // A name that is exactly "~module" is kept; only longer names ending in that
                // suffix are skipped.
                if (!t.getRawName().equals("~module") && t.getRawName().endsWith("~module"))
                    continue;
            }

            // Each type gets a fresh ValueSource, which is indexed by tag but not stored in
            // summaries.
            collectTaints(new ValueSource(t), t);
        }
    }

    private static void collectTaints(final TaggedSource summary, final TypeMeta t) {
        Language2 language = t.getLanguage();
        PersistentSet<String> reservedNames = reservedNames(language);

        // Reserved names filter field names only; every method name of every ancestor is tagged
        // and indexed.
        for (TypeMeta ancestor : t.getAncestors()) {
            for (String methodName : ancestor.getMethodsByName().keySet()) {
                summary.addTag(methodName);
                addSummary(language, methodName, summary);
            }

            for (FieldMeta value : ancestor.getSymbolValuesAlt()) {
                String name = value.getMemberName();
                if (reservedNames.contains(name))
                    continue;

                summary.addTag(name);
                addSummary(language, name, summary);
            }
        }
    }

    public static void init(final Language2 language) {

        // add returns false for a language already seen, so repeat calls do nothing.
        if (initializedLanguages.add(language))
            initLanguage(language);
    }

    public static TaintIndex forLanguage(final Language2 language) {
        // Returns null until init has run for the language.
        return instances.get(language);
    }

    public void putSummary(final String name, final TaggedSource summary) {
        summaries.put(name, summary);
    }

    public TaggedSource getSummary(final String name) {
        return summaries.get(name);
    }

    public static PersistentSet<TaggedSource> collectSources(final Language2 language,
                                                             final Set<String> tags) {
        ArrayList<Pair<String, PersistentSet<TaggedSource>>> tagSources =
                new ArrayList<Pair<String, PersistentSet<TaggedSource>>>();

        HashMap<String, PersistentSet<TaggedSource>> sourcesForLang = sourcesByLanguage.get(language);
        if (sourcesForLang == null)
            return PersistentSet.empty(); // nothing to find

        for (String tag : tags) {
            PersistentSet<TaggedSource> s = sourcesForLang.get(tag);
            if (s != null)
                tagSources.add(Pair.of(tag, s));
        }

        // Smaller groups come first, so the rarest tags pick their sources before broader tags do.
        Collections.sort(tagSources, new PairSizeComparator());

        PersistentSet<TaggedSource> sourcesFound = PersistentSet.empty();

        for (Pair<String, PersistentSet<TaggedSource>> sourceGroup : tagSources) {
            boolean skip = false;

            // Skip tags already carried by a source found so far
            for (TaggedSource aSource : sourcesFound) {
                // Example: tags {x, y}, x indexed to {A} and y to {A, B}, where A carries both
                // tags. x sorts first and adds A, then y is skipped because A carries it, so the
                // result is {A}.
                if (aSource.getTags().contains(sourceGroup.getLeft())) {
                    skip = true;
                    break;
                }
            }

            if (skip)
                continue;

            // A group that is not skipped adds all its sources. An empty tag set, or tags with no
            // entries, gives an empty result.
            sourcesFound = sourcesFound.concat(sourceGroup.getRight());
        }

        return sourcesFound;
    }

    /**
     * Languages other than JavaScript and Ruby get an empty set, so no field names are filtered
     * for them.
     */
    public static PersistentSet<String> reservedNames(final Language2 l) {
        switch (l) {
            case JAVASCRIPT:
                return jsReservedNames;
            case RUBY:
                return rubyKernelNames;
            default:
                return PersistentSet.empty();
        }
    }
}
