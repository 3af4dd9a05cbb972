/*
 * Rule definition parsed from an XML element. Its SinkPoint children become RuleEntry objects and
 * its SourcePoint children become SourcePointRule objects, both in document order. These serve as
 * the RuleSet's entries and groups. After building them, the constructor ensures at least one
 * entry is master and reads the scope. The rule reports itself as built-in and global.
 */
package cn.com.solbevel;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class SinkSourceNode extends RuleDefinition implements RuleSet {
	private static final Logger log = Logger.getLogger(SinkSourceNode.class);
	
	protected ContextFilter scope;
	protected List<RuleEntry> sinkPoints = new LinkedList<RuleEntry>();
	protected List<SourcePointRule> sourcePoints;

	public SinkSourceNode(Element elem) {
		super(elem);
		for (Element sink : XmlUtils.getChildren(elem, "SinkPoint")) {
			sinkPoints.add(new RuleEntry(sink, this));
		}
		sourcePoints = new LinkedList<SourcePointRule>();
		List<Element> sources = XmlUtils.getChildren(elem, "SourcePoint");
		for (Element check : sources) {
			// Every source rule gets the same id and the same total count of SourcePoint children.
			sourcePoints.add(new SourcePointRule(check, this, getId(), sources.size()));
		}
		
		boolean hasMaster = false;
		// Existing master flags are left untouched, and several entries may stay marked master.
		for (RuleEntry entry : sinkPoints) {
			if (entry.isMaster()) hasMaster = true;
			if (entry.instruction.isReturn()) {
			}
		}
		// without an explicit master, the first sink point becomes the master
		if (! hasMaster) {
			// An element with no SinkPoint child makes get(0) throw IndexOutOfBoundsException.
			// With sinks A and B and neither master, A is marked.
			sinkPoints.get(0).setMaster(true);
		}
		
		XmlUtils.readScope(this, elem);
	}
	
	@Override
	public List<RuleEntry> getEntries() {
		return sinkPoints;
	}
	
	@Override
	public int getEntryCount() {
		return sinkPoints.size();
	}
	
	@Override
	public int getGroupCount() {
		return sourcePoints.size();
	}
	
	@Override
	public List<SourcePointRule> getGroups() {
		return sourcePoints;
	}

	@Override
	public ContextFilter getScope() {
		return scope;
	}

	@Override
	public void setScope(ContextFilter scope) {
		this.scope = scope;
	}

	@Override
	public boolean isBuiltIn() {
		return true;
	}
	
	@Override
	public boolean isGlobal() {
		return true;
	}
	
}
