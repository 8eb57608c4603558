/*
 * Groups anonymization tokens whose spans touch into one region with a single covering range. Each
 * added token widens that range through RangeUtils. The region also reports which rules met inside
 * it, so the lowest-numbered rule can be recorded as overruling the others.
 */
package ai.kyp.anonymization.masking;

import ai.kyp.anonymization.rules.AnonymizationRule;
import ai.kyp.anonymization.rules.AnonymizationToken;
import ai.kyp.anonymization.rules.RuleOverlap;
import ai.kyp.anonymization.util.RangeUtils;
import ai.kyp.anonymization.util.StreamUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Range;

@Getter
@NoArgsConstructor
public class MaskingRegion {

  /**
   * Keeps tokens in the order added, including tokens later absorbed from other regions.
   */
  private final List<AnonymizationToken> tokensInRange = new ArrayList<>();

  /**
   * Stays null until the first token arrives, so overlaps and getRangeTrimmed need at least one
   * token first.
   */
  private Range<Integer> range;


  public void addToken(AnonymizationToken token) {
    tokensInRange.add(token);
    if (Objects.isNull(range)) {
      range = Range.of(token.getRange().getMinimum(), token.getRange().getMaximum());
      return;
    }
    range = RangeUtils.extendRange(range, token.getRange());
  }

  /**
   * Lowers the maximum by one, e.g. a range of 3 to 8 yields 3 to 7.
   */
  public Range<Integer> getRangeTrimmed() {
    return Range.of(range.getMinimum(), range.getMaximum() - 1);
  }

  public void addTokens(List<AnonymizationToken> tokens) {
    tokens.forEach(this::addToken);

  }

  public boolean overlaps(AnonymizationToken token) {
    return range.isOverlappedBy(token.getRange());
  }


  /**
   * Rules are deduplicated by UUID and sorted by priority number; with priorities 2, 5 and 9 this
   * yields the overlaps 2 over 5 and 2 over 9, each counted once.
   */
  public Collection<RuleOverlap> getRuleOverlaps() {

    if (ObjectUtils.isEmpty(tokensInRange)) {
      return Collections.emptyList();
    }

    // order rules by priority and record all overlaps except comparing to the top overlap rule
    List<AnonymizationRule> overlappingRules = tokensInRange.stream()
        .map(AnonymizationToken::getRules)
        .flatMap(Collection::stream)
        .filter(StreamUtils.distinctBy(AnonymizationRule::getUuid))
        .sorted(Comparator.comparing(AnonymizationRule::getPriorityNumber))
        .toList();

    // The first rule after sorting has the lowest priority number and overrules every other rule
    // in the region.
    Long overRuleId = overlappingRules.getFirst().getId();
    List<AnonymizationRule> overriddenRules = overlappingRules.subList(1, overlappingRules.size());

    return overriddenRules.stream()
        .map(r -> RuleOverlap.builder().overrulingId(overRuleId).undercutId(r.getId()).noOfOverlaps(1L).build()).toList();
  }

  /**
   * Not deduplicated: a rule carried by three tokens appears three times.
   */
  public List<AnonymizationRule> getAllRules() {
    return tokensInRange.stream().map(AnonymizationToken::getRules).flatMap(Collection::stream).toList();
  }

  public static MaskingRegion createRegion(AnonymizationToken token) {
    MaskingRegion region = new MaskingRegion();
    region.addToken(token);
    return region;
  }

  /**
   * An empty list leaves the range null.
   */
  public static MaskingRegion createRegion(List<AnonymizationToken> tokens) {
    MaskingRegion region = new MaskingRegion();
    region.addTokens(tokens);
    return region;
  }

}
