package ai.kyp.anonymization.input;

import ai.kyp.anonymization.AnonymizationFieldMapper;
import ai.kyp.anonymization.enums.FieldToAnonymize;

import java.util.Objects;
import java.util.Optional;

public class ScopeExtractor<EntityT> {

  private final AnonymizationFieldMapper<EntityT> anonymizationFieldMapper;

  /**
   * Retrieves scope data from the anonymization config to evaluate the data according to the
   * enabled rules.
   *
   * @param fieldMapper The mapper holding the configured field mapping.
   */
  public ScopeExtractor(AnonymizationFieldMapper<EntityT> fieldMapper) {
    // Validation runs before the mapper is stored, so a mapper that fails validation never reaches
    // extractScopeText.
    fieldMapper.validate();
    this.anonymizationFieldMapper = fieldMapper;
  }

  public Optional<String> extractScopeText(FieldToAnonymize scope, EntityT entity) {

    if (Objects.isNull(anonymizationFieldMapper)) {
      throw new IllegalStateException("Anonymization config is null");
    }

    // An empty Optional means the field has no configured extractor; if an extractor returns null,
    // the Optional is empty too.
    return Optional.ofNullable(anonymizationFieldMapper.getScopeFieldExtractors().get(scope))
            .map(extractor -> extractor.apply(entity));
  }
}
