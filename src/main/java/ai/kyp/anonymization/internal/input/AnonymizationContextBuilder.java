/*
 * Turns an entity and its rules into an AnonymizationContext holding the texts to anonymize. Each
 * distinct scope referenced by the rules is expanded into its fields, each field's texts are
 * pulled through ScopeExtractor, and the resulting key/text pairs are collected into one map next
 * to the entity, the rules and the screenshot extractor factory.
 */
package ai.kyp.anonymization.internal.input;

import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AnonymizationContextBuilder<EntityT> {
    private final Function<EntityT, ScreenshotExtractor> screenshotExtractorFactory;
    private final ScopeExtractor<EntityT> scopeExtractor;

    /**
     * Iterates all rules and merges all texts related to any custom scope in the anonymization context
     */
    public AnonymizationContext<EntityT> buildAnonymizationContext(EntityT entity, List<AnonymizationRule> rules) {
        // A null rule list yields no context at all, while an empty list yields a context with an
        // empty field map.
        if (Objects.isNull(rules)) {
            return null;
        }
        // Scopes shared by several rules are deduplicated first; if two scopes still yield the
        // same FieldToAnonymizeKey, the merge function keeps the text seen first, so two scopes
        // covering one field give one entry instead of a duplicate-key exception.
        Map<FieldToAnonymizeKey, String> fieldsToAnonymize = rules.stream()
                .map(AnonymizationRule::getScopes)
                .flatMap(Collection::stream)
                .distinct()
                .map(scope -> extractAllFields(scope, entity))
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue, (a, b) -> a));
        return AnonymizationContext.<EntityT>builder()
                .entity(entity)
                .fieldsToAnonymize(fieldsToAnonymize)
                .screenshotExtractorFactory(screenshotExtractorFactory)
                .rules(rules)
                .build();
    }

    private List<AbstractMap.SimpleEntry<FieldToAnonymizeKey, String>> extractAllFields(AnonymizationScope scope, EntityT entity) {
        return scope.getFields().stream()
                .map(scopeField -> scopeExtractor.extractTextsPerScope(scopeField, entity))
                // TODO: does not work with inferred scopes, yet
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .toList();
    }
}
