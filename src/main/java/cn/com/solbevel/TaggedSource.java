/*
 * Abstract serializable base for a taint source that collects string tags; addTag and merge store
 * into the tags field the set that plus or concat returns.
 */
package cn.com.solbevel;

import java.io.Serializable;

public abstract class TaggedSource implements Serializable {
    private PersistentSet<String> tags = PersistentSet.empty();

    public abstract TypeMeta getOperand();

    public PersistentSet<String> getTags() {
        return tags;
    }

    /**
     * Tags are the method and field names this source can carry.
     */
    public void addTag(final String tag) {
        tags = tags.plus(tag);
    }

    /**
     * Appends the other source's tags to this one's; the other source's field is only read.
     */
    public void merge ( TaggedSource other ) {
        this.tags = tags.concat(other.tags);
    }
}
