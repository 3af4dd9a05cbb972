/*
 * A Comparator for sorting the resolution targets of a call: first by descending confidence, then
 * by ascending unique method name.
 */
package cn.com.solbevel;

import java.util.Comparator;

/**
 * Orders the targets of one call: the most confident first, then by the unique name of the target
 * function, so that the order, and the indices given in it, do not depend on discovery order.
 */
public class CandidateOrder implements Comparator<ResolutionTarget> {

    @Override
    public int compare(ResolutionTarget a, ResolutionTarget b) {
        // b is compared before a, so the higher confidence sorts first: with confidences 0.9 and
        // 0.5, the 0.9 target comes first.
        int byConfidence = Float.compare(b.getPriority().confidence(), a.getPriority().confidence());
        if (byConfidence != 0) {
            return byConfidence;
        }
        return a.getMethod().getUniqueName().compareTo(b.getMethod().getUniqueName());
    }
}
