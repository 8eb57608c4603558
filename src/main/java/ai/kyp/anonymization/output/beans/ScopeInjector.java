/*
 * Writes anonymized field values back into an entity using injector functions taken from a field
 * mapper that the constructor validates first. injectScopeValues passes the entity through each
 * anonymized field's injector in turn, and fields without an injector leave it unchanged.
 */
package ai.kyp.anonymization.output.beans;

import ai.kyp.anonymization.AnonymizationFieldMapper;
import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.output.AnonymizerResultInternal;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

public class ScopeInjector<EntityT> {
    private final AnonymizationFieldMapper<EntityT> anonymizationFieldMapper;

    public ScopeInjector(AnonymizationFieldMapper<EntityT> fieldMapper) {
        fieldMapper.validate();
        this.anonymizationFieldMapper = fieldMapper;
    }

    public EntityT injectScopeValues(EntityT entity, AnonymizerResultInternal<String> anonymizerResultInternal) {
        // A null result skips injection and returns the input entity as given.
        if (Objects.isNull(anonymizerResultInternal)) {
            return entity;
        }

        EntityT resultEntity = entity;

        for (Map.Entry<FieldToAnonymize, String> output : anonymizerResultInternal.getAnonymizedFields().entrySet()) {
            // Each injector returns the entity to use next, so the result is reassigned and passed
            // on to the following field's injector.
            resultEntity = getInjector(output.getKey()).apply(output.getValue(), resultEntity);
        }

        return resultEntity;
    }

    // fields without a registered injector leave the entity unchanged
    private BiFunction<String, EntityT, EntityT> getInjector(FieldToAnonymize fieldToAnonymize) {
        return Optional.ofNullable(anonymizationFieldMapper.getScopeFieldInjectors().get(fieldToAnonymize))
                .orElse((s, e) -> e);
    }
}
