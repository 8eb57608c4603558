package ai.kyp.anonymization;

import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.output.AnonymizationException;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The type declares a list of transformation functions to extract any textual <br/>
 * data from an entity requiring anonymization (the {@code EntityT}).
 *
 * @param <EntityT> generic entity type
 */

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AnonymizationFieldMapper<EntityT> {

    /**
     * Scope fields to be extracted with their respective value extraction functions
     */
    @Getter
    private final EnumMap<FieldToAnonymize, Function<EntityT, String>> scopeFieldExtractors = new EnumMap<>(FieldToAnonymize.class);

    /**
     * Scope fields to be injected with their respective value injection functions
     */
    @Getter
    private final EnumMap<FieldToAnonymize, BiFunction<String, EntityT, EntityT>> scopeFieldInjectors = new EnumMap<>(FieldToAnonymize.class);

    /**
     * @param scopeField scope field specifying which scope value to extract. Note, it must match a scope value previously injected through {@code injectingFields()}
     * @param extractor which value extraction function to use
     * @return return the instance to be chainable
     */
    public AnonymizationFieldMapper<EntityT> extractingFields(FieldToAnonymize scopeField, Function<EntityT, String> extractor) {
        // A later call for the same field replaces the earlier extractor, since the map holds one
        // function per field.
        scopeFieldExtractors.put(scopeField, extractor);
        return this;
    }

    /**
     * @param scopeField scope field specifying which injection function to apply. Note, it must match the initial extractor specified in {@code extractingFields()}
     * @param injector which injector to use to inject the anonymized value back
     * @return return the instance to be chainable
     */
    public AnonymizationFieldMapper<EntityT> injectingFields(FieldToAnonymize scopeField, BiFunction<String, EntityT, EntityT> injector){
        // A later call for the same field replaces the earlier injector; the injector receives the
        // anonymized value and the entity and returns the entity to keep using.
        scopeFieldInjectors.put(scopeField, injector);
        return this;
    }


    /**
     * Validates the configuration of the field mapper. In order to function
     * correctly, each field to be anonymized (identified by its {@see FieldToAnonymize}
     * must have:
     * <ul>
     *     <li>an extractor (the method to extract the value from the original data) </li>
     *     <li>an injector (the method to insert the anonymized value back into the original data)</li>
     * </ul>
     *
     */
    public void validate() {
        // Both sets are live key views of the maps, so the check sees every field registered so
        // far.
        Set<FieldToAnonymize> extractingFields = scopeFieldExtractors.keySet();
        Set<FieldToAnonymize> injectingFields = scopeFieldInjectors.keySet();

        // Only the field keys are compared; a field mapped on one side but not the other makes the
        // configuration invalid. An empty mapper passes.
        List<FieldToAnonymize> extractedButNotInjected = extractingFields.stream()
                .filter(e -> !injectingFields.contains(e))
                .toList();

        // Thrown before the reverse check, so when both kinds of mismatch exist only the
        // extractor-side list is reported.
        if (!extractedButNotInjected.isEmpty()) {
            throw new AnonymizationException(
                    "Invalid field mapper configuration. Some extracted fields do not have a matching injector: "
                            + keysToString(extractedButNotInjected), null
            );
        }

        List<FieldToAnonymize> injectedButNotExtracted = injectingFields.stream()
                .filter(e -> !extractingFields.contains(e))
                .toList();

        if (!injectedButNotExtracted.isEmpty()) {
            throw new AnonymizationException(
                    "Invalid field mapper configuration. Some injected fields do not have a matching extractor: "
                    + keysToString(injectedButNotExtracted), null
            );
        }
    }

    /**
     * Joins labels with a bare comma, e.g. "url,content", in enum declaration order.
     */
    private String keysToString(Collection<FieldToAnonymize> keys) {
        return keys.stream().map(FieldToAnonymize::getLabel).collect(Collectors.joining(","));
    }

    /**
     * Builder creation method
     * @return a preconfigured instance of the {@see AnonymizationFieldMapper} to declare field mappings
     * @param <EntityT> the type of the anonymized entity
     */
    public static <EntityT> AnonymizationFieldMapper<EntityT> createFieldMapper() {
        // The private constructor forces this entry point; validate() is not called here, so
        // callers must call it once all mappings are added.
        return new AnonymizationFieldMapper<>();
    }

}
