/*
 * Looks up the rules that match an entity, builds one shared context from it, runs every
 * configured anonymizer on that context and writes the merged result back into the entity. When
 * there are no rules or no anonymizers, the entity comes back unchanged and no anonymizer or hook
 * is called. Each anonymizer call is wrapped by the optional pre-hook and post-hook, and the
 * per-anonymizer results are folded pairwise in list order.
 */
package ai.kyp.anonymization;

import ai.kyp.anonymization.factory.Anonymizer;
import ai.kyp.anonymization.input.AnonymizationContext;
import ai.kyp.anonymization.input.AnonymizationContextBuilder;
import ai.kyp.anonymization.output.AnonymizerResult;
import ai.kyp.anonymization.output.AnonymizerResultInternal;
import ai.kyp.anonymization.output.beans.ScopeInjector;
import ai.kyp.anonymization.rules.AnonymizationRule;
import ai.kyp.anonymization.rules.AnonymizationRulesProvider;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * The main service entry point to initiate anonymization.
 * Note that the anonymize(EntityT entity) assumes a valid configuration has been provided,
 * otherwise the behaviour is undefined.
 */
@RequiredArgsConstructor
@Slf4j
public class AnonymizationService<EntityT> {

    private final List<Anonymizer> anonymizers;

    private final AnonymizationContextBuilder<EntityT> contextBuilder;

    private final ScopeInjector<EntityT> scopeInjector;

    private final AnonymizationRulesProvider<EntityT> rulesProvider;

    /**
     * May be null, in which case it is skipped; see anonymizeInternal.
     */
    private final Consumer<AnonymizationContext<String>> preAnonymizerHook;

    private final Consumer<AnonymizerResultInternal<String>> postAnonymizerHook;

    /**
     * @param entity the original entity to be anonymized
     * @return the result holding the entity with anonymized fields
     */
    public AnonymizerResult<EntityT> anonymize(EntityT entity) {
        // A null list and an empty list are treated the same way.
        List<AnonymizationRule> rules = rulesProvider.getMatchingRules(entity);

        // Early exit when rules are not available.
        if(rules == null || rules.isEmpty()){
            log.debug("No cached anonymization rules found");
            return AnonymizerResult.unchangedEntity(entity);
        }

        // Early exit when anonymizers are not configured.
        if(anonymizers == null || anonymizers.isEmpty()) {
            return AnonymizerResult.unchangedEntity(entity);
        }

        AnonymizationContext<String> context = contextBuilder.buildAnonymizationContext(entity, rules);
        // The stream is sequential, so with anonymizers A and B the result is A's result merged
        // with B's new scopes. A single anonymizer's result is used as is, without a merge.
        Optional<AnonymizerResultInternal<String>> maybeResult =  anonymizers.stream()
                 .map(anonymizer -> anonymizeInternal(anonymizer, context))
                 .reduce(AnonymizerResultInternal<String>::mergeNewScopesOnly);

        // The values go into the original entity, not a copy made here. The orElse argument is
        // built even when a result is present.
        return maybeResult
                .map(anonymizerResult -> AnonymizerResult.<EntityT>builder()
                        .anonymizedEntity(scopeInjector.injectScopeValues(entity, anonymizerResult))
                        .overlappingRules(anonymizerResult.getOverlappingRules())
                        .usedRules(anonymizerResult.getUsedRules())
                        .build())
                .orElse(AnonymizerResult.unchangedEntity(entity));
    }

    private AnonymizerResultInternal<String> anonymizeInternal(Anonymizer anonymizer, AnonymizationContext<String> context) {
        // Runs once per anonymizer and gets the same context object every time. The post-hook sees
        // each result before it is merged.
        if (preAnonymizerHook != null) preAnonymizerHook.accept(context);
        AnonymizerResultInternal<String> result = anonymizer.anonymize(context);
        if (postAnonymizerHook != null) postAnonymizerHook.accept(result);
        return result;
    }


}
