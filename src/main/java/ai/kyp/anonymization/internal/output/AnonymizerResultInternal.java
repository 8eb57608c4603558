/*
 * Holds the outcome of an anonymization run: anonymized values per field key, all extracted
 * values, masking regions, per-field errors and named timings. Partial results are combined with
 * mergeNewScopesOnly, which builds a new instance through the with-methods, so allFields and the
 * screenshot flag carry over from the receiver. The regions feed getUsedRules and
 * getOverlappingRules, while getMetadata packages the timings and the screenshot flag.
 */
package ai.kyp.anonymization.internal.output;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.output.AnonymizationError;
import ai.kyp.anonymization.external.output.AnonymizerExecutionMetadata;
import ai.kyp.anonymization.external.overlap.RuleOverlap;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;
import ai.kyp.anonymization.internal.masking.MaskingRegion;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import lombok.With;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
public class AnonymizerResultInternal {

	/**
	 * Fields that need to be anonymized and their anonymized values
	 */
	@With
	@Singular
	private Map<FieldToAnonymizeKey, String> anonymizedFields;

	/**
	 * All extracted fields and their values
	 */
	@Setter
	private Map<FieldToAnonymizeKey, String> allFields;

	/**
	 * The MaskingRegions created by the Anonymizer
	 */
	@With
	@Singular
	private List<MaskingRegion> regions;

	/**
	 * Any Errors that occurred while anonymizing the Fields and no anonymized value is set
	 */
	@With
	@Singular
	private Map<FieldToAnonymize, AnonymizationError> errors;

	/**
	 * Mapping of operation to duration
	 */
	@With
	@Builder.Default
	private Map<String, Duration> executionTimes = new HashMap<>();

	/**
	 * Whether a screenshot anonymization was performed.
	 */
	@With
	private boolean screenshotAnonymizationPerformed;

	public AnonymizerExecutionMetadata getMetadata() {
		return AnonymizerExecutionMetadata.builder()
			.executionTimes(executionTimes)
			.screenshotAnonymizationPerformed(screenshotAnonymizationPerformed)
			.build();
	}

	/**
	 * Yields null both when no map was set and when the key is absent.
	 */
	public String getAnonymizedFieldValue(FieldToAnonymizeKey scope) {
		if(Objects.isNull(anonymizedFields)) {
			return null;
		}

		return anonymizedFields.get(scope);
	}

	public String getAnonymizedFieldValue(FieldToAnonymize scope) {
		// Only matches entries whose key equals one built from the field alone by this
		// constructor.
		return getAnonymizedFieldValue(new FieldToAnonymizeKey(scope));
	}

	/**
	 * @return the UUIDs of all AnonymizationRules that were used by {@link #getRegions()}
	 */
	public Set<UUID> getUsedRules() {
		// Collecting to a set means a rule used by several regions appears once.
		return this.regions.stream().map(MaskingRegion::getAllRules).flatMap(Collection::stream).map(AnonymizationRule::getUuid).collect(Collectors.toSet());
	}

	/**
	 * @return all RuleOverlaps of {@link #getRegions()}, merged per overruling/undercut rule pair
	 */
	public Collection<RuleOverlap> getOverlappingRules() {
		// Overlaps sharing an overruling and undercut UUID pair are combined with
		// RuleOverlap::merge, so A→B, A→B, A→C yields two entries; the order of the returned
		// values is not defined.
		return regions.stream()
			.map(MaskingRegion::getRuleOverlaps)
			.flatMap(Collection::stream)
			.collect(Collectors.toMap(
				r -> new RuleOverlap.OverlapKey(r.getOverrulingUuid(), r.getUndercutUuid()),
				r -> r,
				RuleOverlap::merge))
			.values();
	}

	/**
	 * Merges anonymized Fields, regions, errors and execution times of the given result into {@code this}.
	 * On equal keys the given result's fields and errors take precedence; execution times are summed.
	 */
	public AnonymizerResultInternal mergeNewScopesOnly(AnonymizerResultInternal anonymizerResultInternal) {
		if(anonymizerResultInternal == null) {
			return this;
		}

		var withAnonymizedFieldsOrErrors =
			anonymizerResultInternal.hasAnonymizedFields() || anonymizerResultInternal.hasErrors();
		// When the given result has neither fields nor errors, its regions and execution times are
		// dropped too.
		if (!withAnonymizedFieldsOrErrors) {
			return this;
		}

		// The given result is streamed first, so the (a, b) -> a merge keeps its value on a
		// duplicate key: given {k: "x"} and this {k: "y", j: "z"} gives {k: "x", j: "z"}. Null
		// values are filtered because Collectors.toMap rejects them.
		Map<FieldToAnonymizeKey, String> mergedFields = Stream.concat(
				Stream.ofNullable(anonymizerResultInternal.getAnonymizedFields()).map(Map::entrySet),
				Stream.ofNullable(this.anonymizedFields).map(Map::entrySet))
			.flatMap(Collection::stream)
			.filter(entry -> entry.getValue() != null)
			.collect(Collectors.toMap(
				Entry::getKey,
				Entry::getValue,
				(a, b) -> a));
		// Regions are concatenated, this result's first, with no de-duplication.
		List<MaskingRegion> mergedRegions = Stream.concat(
				Stream.ofNullable(this.regions),
				Stream.ofNullable(anonymizerResultInternal.getRegions()))
			.flatMap(Collection::stream)
			.collect(Collectors.toList());
		// Durations under the same key are added: given {"ocr": 2s} and this {"ocr": 3s} gives
		// {"ocr": 5s}.
		Map<String, Duration> mergedExecutionTimes = Stream.concat(
				Stream.ofNullable(anonymizerResultInternal.getExecutionTimes()).map(Map::entrySet),
				Stream.ofNullable(this.executionTimes).map(Map::entrySet))
			.flatMap(Collection::stream)
			.filter(entry -> entry.getValue() != null)
			.collect(Collectors.toMap(
				Entry::getKey,
				Entry::getValue,
				Duration::plus));
		Map<FieldToAnonymize, AnonymizationError> mergedErrors = Stream.concat(
				Stream.ofNullable(anonymizerResultInternal.getErrors()).map(Map::entrySet),
				Stream.ofNullable(this.errors).map(Map::entrySet))
			.flatMap(Collection::stream)
			.filter(entry -> entry.getValue() != null)
			.collect(Collectors.toMap(
				Entry::getKey,
				Entry::getValue,
				(a, b) -> a));

		// Each with-call returns a new instance, so this object keeps its old values.
		return this
			.withAnonymizedFields(mergedFields)
			.withRegions(mergedRegions)
			.withExecutionTimes(mergedExecutionTimes)
			.withErrors(mergedErrors);
	}

	public void registerExecutionTime(String key, Duration duration) {
		// Replaces any duration already stored under the key, unlike merging, which sums.
		this.executionTimes.put(key, duration);
	}

	/**
	 * The execution times get the builder default and the screenshot flag stays false.
	 */
	public static AnonymizerResultInternal empty() {
		return AnonymizerResultInternal.builder()
				.anonymizedFields(Collections.emptyMap())
				.regions(Collections.emptyList())
				.errors(Collections.emptyMap())
				.build();
	}

	public boolean hasAnonymizedFields() {
		// A null map and an empty map both count as having no fields.
		return getAnonymizedFields() != null && !getAnonymizedFields().isEmpty();
	}

	public boolean hasErrors() {
		return getErrors() != null && !getErrors().isEmpty();
	}
}
