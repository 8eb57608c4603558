package ai.kyp.anonymization.external.input;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.output.AnonymizationException;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * @param <EntityT> Type of the source object that includes data about which fields can be extracted and then anonymized
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AnonymizationFieldMapper<EntityT> {
    /**
     * Fields in this list may be extracted without an injector, or injected without an extractor,
     * and validation still passes.
     */
    private static final List<FieldToAnonymize> SKIP_VALIDATION_FOR = List.of(FieldToAnonymize.SCREENSHOT);

    /**
     * Each field has at most one extractor; registering the same field twice keeps only the last
     * one, whatever its shape.
     */
    private final EnumMap<FieldToAnonymize, Function<EntityT, List<AbstractMap.SimpleEntry<FieldToAnonymizeKey, String>>>> scopeFieldExtractors = new EnumMap<>(
            FieldToAnonymize.class);
    private final EnumMap<FieldToAnonymize, BiFunction<String, EntityT, EntityT>> scopeFieldInjectors = new EnumMap<>(
            FieldToAnonymize.class);
    /**
     * The three injector maps are kept apart because each takes values in a different shape;
     * validation merges their keys.
     */
    private final EnumMap<FieldToAnonymize, BiFunction<Map<String, String>, EntityT, EntityT>> scopeMapFieldInjectors = new EnumMap<>(
            FieldToAnonymize.class);
    private final EnumMap<FieldToAnonymize, BiFunction<List<String>, EntityT, EntityT>> scopeListFieldInjectors = new EnumMap<>(
            FieldToAnonymize.class);

    /**
     * A null extracted value yields no entries, so the field is skipped rather than masked as
     * null.
     */
    public AnonymizationFieldMapper<EntityT> extractingField(FieldToAnonymize scopeField, Function<EntityT, String> extractor) {
        this.scopeFieldExtractors.put(scopeField, remapSingleField(scopeField, extractor));
        return this;
    }

    /**
     * Extracting field to be anonymized as Map of values
     *
     * @param scopeField Key for the field that can be anonymized
     * @param extractor  Function that maps field value from the generic `entity` object
     * @return Instance of the AnonymizationFieldMapper to be chained
     */
    public AnonymizationFieldMapper<EntityT> extractingMap(FieldToAnonymize scopeField,
                                                           Function<EntityT, Map<String, String>> extractor) {
        this.scopeFieldExtractors.put(scopeField, remapMapField(scopeField, extractor));
        return this;
    }

    /**
     * Extracting field to be anonymized as List of values
     *
     * @param scopeField Key for the field that can be anonymized
     * @param extractor  Function that maps field value from the generic `entity` object
     * @return Instance of the AnonymizationFieldMapper to be chained
     */
    public AnonymizationFieldMapper<EntityT> extractingList(FieldToAnonymize scopeField,
                                                            Function<EntityT, List<String>> extractor) {
        this.scopeFieldExtractors.put(scopeField, remapListField(scopeField, extractor));
        return this;
    }

    /**
     * Registering injector for field that was already extracted as general String value
     *
     * @param scopeField Key for the scope that was previously registered in the extracting method
     * @param injector   Function that will be called to apply anonymized value to the `entity` object
     * @return Instance of the AnonymizationFieldMapper to be chained
     */
    public AnonymizationFieldMapper<EntityT> injectingField(FieldToAnonymize scopeField,
                                                            BiFunction<String, EntityT, EntityT> injector) {
        this.scopeFieldInjectors.put(scopeField, injector);
        return this;
    }

    /**
     * Registering injector for field that was already extracted as Map of values
     *
     * @param scopeField Key for the scope that was previously registered in the extracting method
     * @param injector   Function that will be called to apply anonymized value to the `entity` object
     * @return Instance of the AnonymizationFieldMapper to be chained
     */
    public AnonymizationFieldMapper<EntityT> injectingMap(FieldToAnonymize scopeField,
                                                          BiFunction<Map<String, String>, EntityT, EntityT> injector) {
        this.scopeMapFieldInjectors.put(scopeField, injector);
        return this;
    }

    /**
     * Registering injector for field that was already extracted as List of values
     *
     * @param scopeField Key for the scope that was previously registered in the extracting method
     * @param injector   Function that will be called to apply anonymized values to the `entity` object
     * @return Instance of the AnonymizationFieldMapper to be chained
     */
    public AnonymizationFieldMapper<EntityT> injectingList(FieldToAnonymize scopeField,
                                                           BiFunction<List<String>, EntityT, EntityT> injector) {
        this.scopeListFieldInjectors.put(scopeField, injector);
        return this;
    }

    /**
     * Validate that all fields can be correctly mapped - each field should be extracted and then injected back after anonymization
     *
     * @throws AnonymizationException if validation fails
     */
    public void validate() {
        // Every registered field must have both an extractor and an injector of some kind, apart
        // from the skipped fields.
        Set<FieldToAnonymize> extractingFields = this.scopeFieldExtractors
                .keySet()
                .stream()
                .filter(k -> !SKIP_VALIDATION_FOR.contains(k))
                .collect(Collectors.toSet());
        Set<FieldToAnonymize> injectingFields = this.scopeFieldInjectors
                .keySet()
                .stream()
                .filter(k -> !SKIP_VALIDATION_FOR.contains(k))
                .collect(Collectors.toSet());
        // An injector in any of the three maps counts as a match.
        injectingFields.addAll(this.scopeListFieldInjectors
                                       .keySet()
                                       .stream()
                                       .filter(k -> !SKIP_VALIDATION_FOR.contains(k))
                                       .collect(Collectors.toSet()));
        injectingFields.addAll(this.scopeMapFieldInjectors
                                       .keySet()
                                       .stream()
                                       .filter(k -> !SKIP_VALIDATION_FOR.contains(k))
                                       .collect(Collectors.toSet()));

        List<FieldToAnonymize> extractedButNotInjected = extractingFields
                .stream()
                .filter(e -> !injectingFields.contains(e))
                .toList();
        // Fields that are extracted but not injected would be masked and then never written back
        // to the entity.
        if (!extractedButNotInjected.isEmpty()) {
            throw new AnonymizationException("Invalid field mapper configuration. Some extracted fields do not have a matching injector: " +
                                             keysToString(extractedButNotInjected), null);
        }

        // This check runs only when the first one passes, so an error reports just one direction
        // at a time.
        List<FieldToAnonymize> injectedButNotExtracted = injectingFields
                .stream()
                .filter(e -> !extractingFields.contains(e))
                .toList();
        if (!injectedButNotExtracted.isEmpty()) {
            throw new AnonymizationException("Invalid field mapper configuration. Some injected fields do not have a matching extractor: " +
                                             keysToString(injectedButNotExtracted), null);
        }
    }

    private String keysToString(Collection<FieldToAnonymize> keys) {
        return keys.stream().map(FieldToAnonymize::getLabel).collect(Collectors.joining(","));
    }

    private Function<EntityT, List<AbstractMap.SimpleEntry<FieldToAnonymizeKey, String>>> remapSingleField(FieldToAnonymize fieldToAnonymize,
                                                                                                           Function<EntityT, String> extractor) {
        return e -> {
            String value = extractor.apply(e);
            if (value == null) {
                return List.of();
            }
            return List.of(new AbstractMap.SimpleEntry<>(new FieldToAnonymizeKey(fieldToAnonymize), value));
        };
    }

    /**
     * Each map entry becomes its own key made of the field and the map key, so entry values are
     * masked one by one.
     */
    private Function<EntityT, List<AbstractMap.SimpleEntry<FieldToAnonymizeKey, String>>> remapMapField(FieldToAnonymize fieldToAnonymize,
                                                                                                        Function<EntityT, Map<String, String>> extractor) {
        return e -> {
            Map<String, String> map = extractor.apply(e);
            // A null map is treated like an empty map, so no keys are produced.
            if (map == null) {
                return List.of();
            }

            return map.entrySet().stream()
                    .map(entry -> new AbstractMap.SimpleEntry<>(new FieldToAnonymizeKey(fieldToAnonymize, entry.getKey()),
                                                                entry.getValue()))
                    .toList();
        };
    }

    /**
     * Each element's key carries its index, e.g. a three-element list yields keys with indexes 0,
     * 1 and 2, and these indexes must line up when the values are injected back.
     */
    private Function<EntityT, List<AbstractMap.SimpleEntry<FieldToAnonymizeKey, String>>> remapListField(FieldToAnonymize fieldToAnonymize,
                                                                                                         Function<EntityT, List<String>> extractor) {
        return e -> {
            List<String> list = extractor.apply(e);
            if (list == null) {
                return List.of();
            }

            return IntStream.range(0, list.size())
                    .mapToObj(i -> new AbstractMap.SimpleEntry<>(new FieldToAnonymizeKey(fieldToAnonymize, i), list.get(i)))
                    .toList();
        };
    }

    /**
     * Starts with no mappings; call validate after chaining the registrations.
     */
    public static <EntityT> AnonymizationFieldMapper<EntityT> createFieldMapper() {
        return new AnonymizationFieldMapper<>();
    }

}
