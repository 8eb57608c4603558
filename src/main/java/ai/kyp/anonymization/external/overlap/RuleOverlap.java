/*
 * Counts how often one rule overrules another, identified by the pair of their UUIDs. merge adds
 * the two counts only when both overlaps share that UUID pair.
 */
package ai.kyp.anonymization.external.overlap;

import java.util.UUID;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class RuleOverlap {
    UUID overrulingUuid;
    UUID undercutUuid;
    Long noOfOverlaps;

    public OverlapKey getOverlappingKey() {
        return new OverlapKey(overrulingUuid, undercutUuid);
    }

    public RuleOverlap merge(RuleOverlap overlapping) {
        if (!getOverlappingKey().equals(overlapping.getOverlappingKey())) {
            return this;
        }
        // Mismatched pairs return this unchanged; a null count on either side fails here on
        // unboxing.
        return new RuleOverlap(overrulingUuid, undercutUuid, this.noOfOverlaps + overlapping.getNoOfOverlaps());
    }

    @Value
    public static class OverlapKey {
        UUID overRuleUuid;
        UUID overriddenRuleUuid;
    }
}
