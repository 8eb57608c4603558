package ai.kyp.anonymization.external.input;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * An entity made only of field values, so that the rules of another entity's context can be
 * applied to them.
 */
@Getter
@RequiredArgsConstructor
public class GenericEntity {
    /**
     * Only the keys present in this map are mapped. An absent field is neither extracted nor
     * injected.
     */
    private final Map<FieldToAnonymize, String> fields;

    /**
     * Extracts and injects exactly the fields held; injecting returns a new entity and leaves this
     * one unchanged.
     */
    public AnonymizationFieldMapper<GenericEntity> getMapper() {
        AnonymizationFieldMapper<GenericEntity> mapper = AnonymizationFieldMapper.createFieldMapper();
        // Each extractor and injector captures its own key, so it reads and writes only that
        // entry.
        fields.keySet().forEach(field -> mapper
                .extractingField(field, entity -> entity.getFields().get(field))
                .injectingField(field, (value, entity) -> entity.withField(field, value)));
        return mapper;
    }

    /**
     * This works on a copy, so the source entity is left unchanged. It also works when fields is
     * an immutable map such as Map.of(...).
     */
    private GenericEntity withField(FieldToAnonymize field, String value) {
        Map<FieldToAnonymize, String> copy = new HashMap<>(fields);
        copy.put(field, value);
        return new GenericEntity(copy);
    }
}
