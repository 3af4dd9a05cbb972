/*
 * Holds a named IR-kind source file entry that groups a root file with a persistent set of other
 * files and an enabled flag. Each mutator replaces items with the new set returned by plus,
 * plusAll or minus.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.FileKind;
import cn.com.solbevel.PersistentSet;

public class SourceFileSet extends SourceFileBase {

    private SourceFile root;

    private PersistentSet<SourceFile> items;

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SourceFileSet(String name, boolean enabled) {
        super(name, FileKind.IR, false);
        this.enabled = enabled;
        this.items = PersistentSet.create();
    }

    public SourceFile getRoot() {
        return this.root;
    }

    public void setRoot(SourceFile root) {
        this.root = root;
    }

    /**
     * Root must be set first, since this reads root's path and file type. The root's own path is
     * never added, and other paths become DerivedSourceFile entries with the root's file type.
     */
    public void addFile(FilePath absolutePath) {
        if (absolutePath.equals(this.root.getFilePath())) {
            return;
        }
        addItem(new DerivedSourceFile(absolutePath.toJavaFileObject(), getRoot()
                .getFileType()));
    }

    public void addItem(SourceFile item) {
        this.items = this.items.plus(item);
    }

    public void addAll(PersistentSet<SourceFile> items) {
        this.items = this.items.plusAll(items);
    }

    public void removeItem(SourceFile item) {
        this.items = this.items.minus(item);
    }

    public PersistentSet<SourceFile> getItems() {
        return this.items;
    }

}
