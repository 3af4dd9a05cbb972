/*
 * Base class for label rules. Subclasses override the empty scanProgram, scanClass and scanCall
 * hooks, which LabelAnalysis calls for each analyzed function and each type. They report findings
 * through report or reportFormatted, and both write a label on a node into the LabelRegistry they
 * were given. Subclasses set ruleId in their constructors.
 */
package cn.com.solbevel;

public class Detector extends SpringMvcAnalyzer{
	protected SimpleNamedItem ruleId;

	public SimpleNamedItem getRuleId() {
		return ruleId;
	}

	public void scanProgram(FunDecl decl, LabelRegistry registry) {}

	public void scanClass(TypeMeta typeName, LabelRegistry registry) {}

	public void scanCall(FunctionDescriptor desc, LabelRegistry registry) {}

	public void report(SimpleNamedItem ruleId, LabelRegistry registry, Language node, String labelName) {
		registry.addLabelNoValue(node, labelName);
	}

	/**
	 * Fills each "~%~" placeholder in labelName, left to right, with the next String, Integer or
	 * Long value; values of any other type are skipped and use no placeholder. For example,
	 * labelName "Bean ~%~ x~%~" with values ("Foo", 3) gives "Bean Foo x3".
	 */
	public void reportFormatted(SimpleNamedItem ruleId, LabelRegistry registry, Language node, String labelName, Object... value) {
		String f = labelName;
		Object[] arrayOfObject = value; 
        int i = arrayOfObject.length; 
        for (int j = 0; j < i; j++) { 
            Object val = arrayOfObject[j]; 
            if ((val instanceof String)) {
            	int index = f.indexOf("~%~");
            	// Only a placeholder found after the first character is replaced. Once no
            	// placeholder is left, the remaining values change nothing.
            	if (index > 0) {
            		StringBuilder sb = new StringBuilder(f);
            		int end = index + "~%~".length();
            		String substring = (String) val;
            		sb.replace(index, end, substring);
            		f = sb.toString();
            	}
            } else if ((val instanceof Integer)) {
            	int i1 = f.indexOf("~%~");
            	if (i1 > 0) {
            		StringBuilder sb = new StringBuilder(f);
            		int i2 = i1 + "~%~".length();
            		String substring = ((Integer) val).toString();
            		sb.replace(i1, i2, substring);
            		f = sb.toString();
            	}
            } else if ((val instanceof Long)) {
            	int i1 = f.indexOf("~%~");
            	if (i1 > 0) {
            		StringBuilder sb = new StringBuilder(f);
            		int i2 = i1 + "~%~".length();
            		String substring = ((Long) val).toString();
            		sb.replace(i1, i2, substring);
            		f = sb.toString();
            	}
            }
        }
        // The filled-in text becomes the label name, and the whole original value array is stored
        // as that label's value.
        registry.addLabelValue(node, f, value);
	}
}
