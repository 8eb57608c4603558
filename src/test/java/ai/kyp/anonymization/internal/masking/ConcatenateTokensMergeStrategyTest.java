/*
 * Checks that merging overlapping tokens gives one token covering their union. The merged text
 * joins the inputs in the order given, each followed by a comma, and each rule appears once in
 * first-seen order.
 */
package ai.kyp.anonymization.internal.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.AnonymizationToken;
import ai.kyp.anonymization.support.TestRule;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConcatenateTokensMergeStrategyTest {

    /**
     * Length is taken from the text, so the ending index is start plus length.
     */
    private static AnonymizationToken token(AnonymizationRule rule, String text, int start) {
        return AnonymizationToken.builder().rule(rule).token(text).startingIndex(start).length(text.length()).build();
    }

    @Test
    void mergesTokensIntoOneSpanningTokenWithEachRuleOnce() {
        var first = TestRule.builder().build();
        var second = TestRule.builder().build();

        var merged = new ConcatenateTokensMergeStrategy().mergeTokens(
                List.of(token(first, "cde", 2), token(second, "abc", 0), token(first, "de", 3)));

        // "abc" covers 0 to 3, "cde" 2 to 5 and "de" 3 to 5, so one token spans 0 to 5. Its text
        // is "cde,abc,de," in input order, and "first" is listed once although it appears twice.
        assertEquals(1, merged.size());
        assertEquals(0, merged.getFirst().getStartingIndex());
        assertEquals(5, merged.getFirst().getEndingIndex());
        assertEquals("cde,abc,de,", merged.getFirst().getToken());
        assertEquals(List.of(first, second), merged.getFirst().getRules());
    }
}
