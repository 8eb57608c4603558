/*
 * Accumulates tokens into one region of text and tracks the range covering them, so overlapping
 * matches can be masked as a unit. The range stays null until the first token is added, so the
 * range-based methods need at least one token first. The region also reports which of its tokens'
 * rules win by priority over the others.
 */
package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.overlap.RuleOverlap;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.AnonymizationToken;
import ai.kyp.anonymization.internal.util.RangeUtils;
import ai.kyp.anonymization.internal.util.StreamUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Range;

@NoArgsConstructor
// TODO make internal
public class MaskingRegion {
    @Getter
    private final List<AnonymizationToken> tokensInRange = new ArrayList<>();
    @Getter
    private Range<Integer> range;

    public void addToken(AnonymizationToken token) {
        tokensInRange.add(token);
        // The first token's bounds are copied into a new Range; later tokens widen it through
        // RangeUtils.extendRange.
        if (Objects.isNull(range)) {
            this.range = Range.of(token.getRange().getMinimum(),token.getRange().getMaximum());
            return;
        }
        this.range = RangeUtils.extendRange(range, token.getRange());
    }

    public Range<Integer> getRangeTrimmed() {
        // Drops one from the upper bound, turning the exclusive end used for substring into the
        // last covered index: range 2..7 becomes 2..6.
        return Range.of(range.getMinimum(), range.getMaximum() - 1);
    }

    public void addTokens(List<AnonymizationToken> tokens) {
        tokens.forEach(this::addToken);
    }

    public boolean overlaps(AnonymizationToken token) {
       return this.range.isOverlappedBy(token.getRange());
    }

    public Collection<RuleOverlap> getRuleOverlaps() {
        if (ObjectUtils.isEmpty(tokensInRange)) {
            return Collections.emptyList();
        }
        // Rules are deduplicated by UUID and sorted by ascending priority number; the first is the
        // overruling rule and each other yields one RuleOverlap counted once. Rules A (1), C (2)
        // and B (3) give A over C and A over B; a single rule gives no overlaps.
        List<AnonymizationRule> overlappingRules = tokensInRange.stream()
                .map(AnonymizationToken::getRules)
                .flatMap(Collection::stream)
                .filter(StreamUtils.distinctBy(AnonymizationRule::getUuid))
                .sorted(Comparator.comparing(AnonymizationRule::getPriorityNumber))
                .toList();

        UUID overRuleUuid = overlappingRules.getFirst().getUuid();
        List<AnonymizationRule> overriddenRules = overlappingRules.subList(1, overlappingRules.size());
        return overriddenRules.stream()
                .map(r ->  RuleOverlap.builder()
                        .overrulingUuid(overRuleUuid)
                        .undercutUuid(r.getUuid())
                        .noOfOverlaps(1L)
                        .build())
            .toList();
    }

    public List<AnonymizationRule> getAllRules() {
        // Unlike getRuleOverlaps, duplicates are kept when tokens share a rule.
        return tokensInRange.stream()
                .map(AnonymizationToken::getRules)
                .flatMap(Collection::stream)
                .toList();
    }

    public static MaskingRegion createRegion(AnonymizationToken token) {
        var region = new MaskingRegion();
        region.addToken(token);
        return region;
    }

    public static MaskingRegion createRegion(List<AnonymizationToken> tokens) {
        var region = new MaskingRegion();
        region.addTokens(tokens);
        return region;
    }
}
