/*
 * Holds one entity with its extracted field values keyed by FieldToAnonymizeKey, the rules to
 * apply and a factory for screenshot extractors. The Lombok builder, toBuilder and withEntity
 * allow copies with a replaced entity. Callers look values up by key, select the keys for a set of
 * fields, and read the rules sorted by priority number.
 */
package ai.kyp.anonymization.external.input;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.With;

/**
 * Carrier of anonymization input data.
 *
 * @param <EntityT> the type of the object that holds data
 */
@Builder(toBuilder = true)
public class AnonymizationContext<EntityT> {
    @Getter
    @With
    private EntityT entity;
    @Getter
    @Singular("fieldToAnonymize")
    private Map<FieldToAnonymizeKey, String> fieldsToAnonymize;
    @Singular
    private List<AnonymizationRule> rules;
    private Function<EntityT, ScreenshotExtractor> screenshotExtractorFactory;

    /**
     * Utility getter for a new instance of {@link ScreenshotExtractor}
     *
     * @return a new instance of {@link ScreenshotExtractor} created for the held entity
     */
    public ScreenshotExtractor getScreenshotExtractor() {
        // The factory is applied on every call, so each call gets a separate extractor for the
        // current entity.
        return this.screenshotExtractorFactory.apply(this.entity);
    }

    public String getFieldValue(FieldToAnonymizeKey field) {
        if (Objects.isNull(fieldsToAnonymize)) {
            return null;
        }

        return fieldsToAnonymize.get(field);
    }

    /**
     * Returns null rather than an empty list when no map is set. Keys match on their
     * FieldToAnonymize alone, so every map or list entry key of a listed field is returned.
     */
    public List<FieldToAnonymizeKey> getKeysForFields(List<FieldToAnonymize> fields) {
        if (Objects.isNull(fieldsToAnonymize)) {
            return null;
        }
        return fieldsToAnonymize.keySet().stream().filter(k -> fields.contains(k.getFieldToAnonymize())).toList();
    }

    public List<AnonymizationRule> getPriorityOrderedRules() {
        // Rules are sorted ascending by priority number. Stream sorting is stable, so rules with
        // equal numbers keep the order in which they were added.
        return this.rules.stream().sorted(Comparator.comparingInt(AnonymizationRule::getPriorityNumber)).toList();
    }

    public boolean hasEmptyRules() {
        return Objects.isNull(rules) || rules.isEmpty();
    }
}
