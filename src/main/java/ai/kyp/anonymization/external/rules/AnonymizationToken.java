/*
 * Holds one matched span of text: the token, its start offset, its length, and the rules that
 * matched it.
 */
package ai.kyp.anonymization.external.rules;

import java.util.List;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

import org.apache.commons.lang3.Range;

@Value
@Builder
public class AnonymizationToken {

    @Singular("rule")
    List<AnonymizationRule> rules;

    int startingIndex;
    int length;

    String token;

    // Exclusive end index, never below zero
    public int getEndingIndex() {
        return Math.max(this.startingIndex + this.length, 0);
    }

    /**
     * Range.of is closed, so a token at 3 with length 4 spans 3 to 7, both ends included.
     */
    public Range<Integer> getRange() {
        return Range.of(startingIndex, getEndingIndex());
    }
}
