/*
 * Pulls the texts of one field out of an entity using the extractor functions registered in an
 * AnonymizationFieldMapper.
 */
package ai.kyp.anonymization.internal.input;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.input.AnonymizationFieldMapper;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * extracts specific fields from entities
 */
public class ScopeExtractor<EntityT> {
    private final AnonymizationFieldMapper<EntityT> anonymizationFieldMapper;

    public ScopeExtractor(AnonymizationFieldMapper<EntityT> fieldMapper) {
        // Validation runs once at construction, so a mapper that fails it never yields an
        // extractor.
        fieldMapper.validate();
        this.anonymizationFieldMapper = fieldMapper;
    }

    public List<AbstractMap.SimpleEntry<FieldToAnonymizeKey, String>> extractTextsPerScope(FieldToAnonymize scope, EntityT entity) {
        if (Objects.isNull(anonymizationFieldMapper)) {
            throw new IllegalStateException("Anonymization config is null");
        }
        // A field with no registered extractor yields an empty list; a registered function's
        // result, which may be null, is returned as is.
        return anonymizationFieldMapper.getScopeFieldExtractors()
                .getOrDefault(scope, e -> Collections.emptyList())
                .apply(entity);
    }
}
