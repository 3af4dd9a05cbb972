/*
 * Matches a field that has no Newtonsoft.Json JsonIgnoreAttribute and appears among the references
 * SymbolLookup returns for exposedCommandField. The lookup runs again on every call.
 */
package cn.com.solbevel;

public class ExposedCommandRule extends SecurityRule {
	public ExposedCommandRule() {
	}

	@Override
	public boolean matchesNode(FieldMeta field) {
		return this.hasAnnotation(field, "Newtonsoft.Json.JsonIgnoreAttribute")
				? false
				: (!this.hasAnnotation(field, "Newtonsoft.Json.JsonIgnoreAttribute")
						? SymbolLookup.findReferences("exposedCommandField").contains(field)
						: false);
	}

	@Override
	public String getId() {
		return "2AC604E3-E76C-493F-BDBC-698F29F64226";
	}
}
