/*
 * Reports BinaryFormatter fields that receive set_Binder calls in a program, using
 * BinderSetCollector to gather them and reporting each collected site.
 */
package cn.com.solbevel;

public class BinaryFormatterBinderRule extends Detector {

    public BinaryFormatterBinderRule() {
        this.ruleId = new SimpleNamedItem("8A5EDA67-4310-4D6A-9552-B9537465910E");
    }

    @Override
    public void scanProgram(FunDecl program, LabelRegistry registry) {

        // A fresh collector per program, so sites never carry over between scans.
        BinderSetCollector collector = new BinderSetCollector(this);
        program.accept(collector, (Object)null);

        for (FieldMeta site : collector.getBinderSites()) {
            report(this.ruleId, registry, site, "Binary_serialization_binder_set");
        }

    }
}
