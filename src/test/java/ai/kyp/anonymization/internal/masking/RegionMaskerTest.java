/*
 * Checks that RegionMasker replaces every region with the default mask for a removal rule and
 * keeps the text between and around the regions.
 */
package ai.kyp.anonymization.internal.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.kyp.anonymization.external.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.external.rules.AnonymizationToken;
import ai.kyp.anonymization.support.TestRule;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegionMaskerTest {

    private static MaskingRegion region(String token, int start) {
        var rule = TestRule.builder().maskingType(AnonymizationMaskingType.REMOVE_DATA_SAMPLE).build();
        return MaskingRegion.createRegion(AnonymizationToken.builder().rule(rule).token(token).startingIndex(start).length(token.length()).build());
    }

    @Test
    void masksEveryRegionAndKeepsTheTextAroundThem() {
        var masker = new RegionMasker(new DefaultMaskingStrategyFactory());

        // "555" starts at 5 and "bob" at 17, and the regions are passed in descending position;
        // both are still replaced at the right places.
        String masked = masker.maskRegions("call 555 or mail bob now", List.of(region("bob", 17), region("555", 5)));

        assertEquals("call <REMOVED> or mail <REMOVED> now", masked);
    }
}
