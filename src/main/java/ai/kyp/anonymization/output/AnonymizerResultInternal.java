/*
 * Holds the partial output of anonymization: the anonymized value for each field, the masking
 * regions that produced them, and named timings. Results for separate field scopes are combined
 * with mergeNewScopesOnly, which returns a new instance. The used rule ids and rule overlaps are
 * not stored; they are derived from the regions when asked.
 */
package ai.kyp.anonymization.output;

import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.masking.MaskingRegion;
import ai.kyp.anonymization.rules.AnonymizationRule;
import ai.kyp.anonymization.rules.RuleOverlap;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.With;

@Getter
@With
@Builder
public class AnonymizerResultInternal<T> {

  @Singular
  private Map<FieldToAnonymize, T> anonymizedFields;
  @Singular
  private List<MaskingRegion> regions;
  @Builder.Default
  private Map<String, Duration> executionTimes = new HashMap<>();

  public T getAnonymizedFieldValue(final FieldToAnonymize scope) {
    if (Objects.isNull(anonymizedFields)) {
      return null;
    }
    return anonymizedFields.get(scope);
  }

  /**
   * A rule matched in several regions yields its id only once.
   */
  public Set<UUID> getUsedRules() {
    return regions.stream()
            .map(MaskingRegion::getAllRules)
            .flatMap(Collection::stream)
            .map(AnonymizationRule::getUuid)
            .collect(Collectors.toSet());
  }

  /**
   * Overlaps for the same overruling and undercut pair are folded together with RuleOverlap.merge,
   * so two regions that both report rule A over rule B give a single entry.
   */
  public Collection<RuleOverlap> getOverlappingRules() {
    return regions.stream()
            .map(MaskingRegion::getRuleOverlaps)
            .flatMap(Collection::stream)
            .collect(Collectors.toMap(r -> new RuleOverlap.OverlapKey(r.getOverrulingId(),
                    r.getUndercutId()), r -> r, RuleOverlap::merge))
            .values();
  }

  // On key clashes the given result's fields win; execution times of the same key are summed.
  public AnonymizerResultInternal<T> mergeNewScopesOnly(final AnonymizerResultInternal<T> anonymizerResultInternal) {
    // When the given result has no fields, it is ignored entirely, including its regions and
    // timings.
    if (anonymizerResultInternal == null || anonymizerResultInternal.getAnonymizedFields() == null || anonymizerResultInternal.getAnonymizedFields().isEmpty()) {
      return this;
    }

    // The given result's entries come first, so the keep-first merge lets them win, and null
    // values are dropped, so a null never hides an existing value.
    final Map<FieldToAnonymize, T> mergedFields = Stream.concat(
                    Stream.ofNullable(anonymizerResultInternal.getAnonymizedFields())
                            .map(Map::entrySet),
                    Stream.ofNullable(anonymizedFields)
                            .map(Map::entrySet))
            .flatMap(Set::stream)
            .filter(entry -> entry.getValue() != null)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a));

    // Regions are appended with no de-duplication, this result's first.
    final List<MaskingRegion> mergedRegions = Stream.concat(
                    Stream.ofNullable(regions),
                    Stream.ofNullable(anonymizerResultInternal.getRegions()))
            .flatMap(List::stream)
            .collect(Collectors.toList());

    final Map<String, Duration> mergedExecutionTimes = Stream.concat(
                    Stream.ofNullable(anonymizerResultInternal.getExecutionTimes())
                            .map(Map::entrySet),
                    Stream.ofNullable(executionTimes)
                            .map(Map::entrySet))
            .flatMap(Set::stream)
            .filter(entry -> entry.getValue() != null)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Duration::plus));

    // Each with call builds a new instance and leaves this one unchanged.
    return withAnonymizedFields(mergedFields)
            .withRegions(mergedRegions)
            .withExecutionTimes(mergedExecutionTimes);
  }

  /**
   * This changes the map in place and replaces any earlier time for the key, whereas merging sums
   * the times.
   */
  public void registerExecutionTime(final String key, final Duration duration) {
    this.executionTimes.put(key, duration);
  }

  public static <T> AnonymizerResultInternal<T> empty() {
    // executionTimes keeps its default map here, so timings can be registered on the empty result.
    return AnonymizerResultInternal.<T>builder()
            .anonymizedFields(Collections.emptyMap())
            .regions(Collections.emptyList())
            .build();
  }
}
