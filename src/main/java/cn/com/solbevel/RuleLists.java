/*
 * Mutable holder of fourteen named string lists, each starting empty and exposed through a getter
 * and setter pair. Getters return the stored list itself, not a copy, so a caller's edits change
 * this object. Setters store the given list as is, including null, which the matching getter then
 * returns.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class RuleLists {
    /**
     * Field initializers give every instance its own fresh empty lists, so two RuleLists never
     * share a default list.
     */
    private List<String> sources = new ArrayList();
    private List<String> sinks = new ArrayList();
    private List<String> sanitizers = new ArrayList();
    private List<String> entryPoints = new ArrayList();
    private List<String> propagators = new ArrayList();
    private List<String> filters = new ArrayList();
    private List<String> generators = new ArrayList();
    private List<String> taintTypes = new ArrayList();
    private List<String> sourceTypes = new ArrayList();
    private List<String> globals = new ArrayList();
    private List<String> extraRules = new ArrayList();
    private List<String> stubs = new ArrayList();
    private List<String> modules = new ArrayList();
    private List<String> notes = new ArrayList();

    /**
     * Hands back the stored list; adding to it changes this object's sources.
     */
    public List<String> getSources() {
        return this.sources;
    }

    /**
     * Replaces the reference without copying; after a null argument getSources returns null.
     */
    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    public List<String> getSinks() {
        return this.sinks;
    }

    public void setSinks(List<String> sinks) {
        this.sinks = sinks;
    }

    public List<String> getSanitizers() {
        return this.sanitizers;
    }

    public void setSanitizers(List<String> sanitizers) {
        this.sanitizers = sanitizers;
    }

    public List<String> getEntryPoints() {
        return this.entryPoints;
    }

    public void setEntryPoints(List<String> entryPoints) {
        this.entryPoints = entryPoints;
    }

    public List<String> getPropagators() {
        return this.propagators;
    }

    public void setPropagators(List<String> propagators) {
        this.propagators = propagators;
    }

    public List<String> getFilters() {
        return this.filters;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public List<String> getGlobals() {
        return this.globals;
    }

    public void setGlobals(List<String> globals) {
        this.globals = globals;
    }

    public List<String> getGenerators() {
        return this.generators;
    }

    public void setGenerators(List<String> generators) {
        this.generators = generators;
    }

    public List<String> getTaintTypes() {
        return this.taintTypes;
    }

    public void setTaintTypes(List<String> taintTypes) {
        this.taintTypes = taintTypes;
    }

    public List<String> getSourceTypes() {
        return this.sourceTypes;
    }

    public void setSourceTypes(List<String> sourceTypes) {
        this.sourceTypes = sourceTypes;
    }

    public List<String> getStubs() {
        return this.stubs;
    }

    public void setStubs(List<String> stubs) {
        this.stubs = stubs;
    }

    public List<String> getModules() {
        return this.modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    public List<String> getExtraRules() {
        return this.extraRules;
    }

    public void setExtraRules(List<String> extraRules) {
        this.extraRules = extraRules;
    }

    public List<String> getNotes() {
        return this.notes;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }
}
