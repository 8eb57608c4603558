package ai.kyp.anonymization.input;

import ai.kyp.anonymization.enums.AnonymizationScope;
import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.rules.AnonymizationRule;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * This class constructs the anonymization context. The anonymization context consists of all the
 * fields to be anonymized and the rules on how to anonymize them.
 */
@RequiredArgsConstructor
public class AnonymizationContextBuilder<EntityT> {

  private final ScopeExtractor<EntityT> scopeExtractor;

  /**
   * Builds the {@link AnonymizationContext} that holds all the information to be anonymized.
   *
   * @param entity The entity to be anonymized.
   * @param rules  A list of {@link AnonymizationRule}s used to determine what to anonymize.
   * @return The {@link AnonymizationContext} holding the entity fields to be anonymized, or
   * {@code null} if no rules are given.
   */
  public AnonymizationContext<String> buildAnonymizationContext(
      EntityT entity, List<AnonymizationRule> rules
  ) {
    // Only a null list yields null; an empty list still builds a context with no fields and no
    // rules.
    if (Objects.isNull(rules)) {
      return null;
    }

    // Scopes shared by several rules are extracted once via distinct(); if two scopes map the same
    // field, the first extracted text is kept.
    Map<FieldToAnonymize, String> fieldsToAnonymize = rules.stream()
        .map(AnonymizationRule::getScopes)
        .flatMap(Collection::stream)
        .distinct()
            .map(scope -> extractFieldText(scope, entity))
        .flatMap(Collection::stream)
        .collect(Collectors.toMap(
            AbstractMap.SimpleEntry::getKey,
            AbstractMap.SimpleEntry::getValue,
            (a, b) -> a)
        );

    return AnonymizationContext.<String>builder()
        .fieldsToAnonymize(fieldsToAnonymize)
        .rules(rules)
        .build();
  }

  /**
   * Fields the extractor has no mapping for are dropped rather than stored as null, since
   * Collectors.toMap rejects null values.
   */
  private List<AbstractMap.SimpleEntry<FieldToAnonymize, String>> extractFieldText(
      AnonymizationScope scope, EntityT entity
  ) {
    return scope.getFields().stream()
            .map(scopeField -> scopeExtractor.extractScopeText(scopeField, entity)
                    .map(scopeText -> new AbstractMap.SimpleEntry<>(scopeField, scopeText))
                    .orElse(null))
            .filter(Objects::nonNull)
        .toList();
  }


}
