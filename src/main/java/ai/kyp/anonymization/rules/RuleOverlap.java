package ai.kyp.anonymization.rules;

import lombok.Builder;
import lombok.Value;

/*
	This class represents the overlap between two rules: the rule with <overrulingId> has overlapping
	matches with the rule with <undercutId>.

	The <noOfOverlaps> represents the number of duplicate matches between the two rules.
 */
@Value
@Builder
public class RuleOverlap {

    Long overrulingId;
    Long undercutId;

    Long noOfOverlaps;

    /**
     * Two overlaps merge only when both the overruling and the undercut id match, in that order.
     */
    public OverlapKey getOverlappingKey() {
        return new OverlapKey(overrulingId, undercutId);
    }

    /**
     * Merging an overlap with the same key returns a new overlap with the summed overlap count;
     * an overlap with a different key leaves this instance unchanged.
     */
    public RuleOverlap merge(RuleOverlap overlapping) {
        if (!getOverlappingKey().equals(overlapping.getOverlappingKey())) {
            return this;
        }

        // Counts add up, e.g. 3 overlaps merged with 2 give 5; a null count on either side fails
        // on unboxing.
        return new RuleOverlap(overrulingId, undercutId, noOfOverlaps + overlapping.getNoOfOverlaps());
    }

    @Value
    public static class OverlapKey {
        Long overRuleId;
        Long overriddenRuleId;

    }
}
