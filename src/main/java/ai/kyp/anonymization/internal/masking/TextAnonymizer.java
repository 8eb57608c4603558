/*
 * Anonymizes the text fields of a context and times the whole run as text anonymization time. Each
 * rule, in priority order, is applied to the text of every field its non-screenshot scopes name;
 * tokens from the rule's linked dictionary, when present, and from the rule evaluator are gathered
 * per field into one RegionsPerScopeField. Each field, in sorted key order, then has its regions
 * merged by concatenation and masked into its text by the region masker, and the result carries
 * both the masked text and the merged regions.
 */
package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.AnonymizationRuleEvaluator;
import ai.kyp.anonymization.external.rules.AnonymizationToken;
import ai.kyp.anonymization.internal.output.AnonymizerResultInternal;
import ai.kyp.anonymization.internal.rules.dictionary.DictionaryPatternEvaluator;
import ai.kyp.anonymization.internal.util.AnonymizationMetrics;
import ai.kyp.anonymization.internal.util.MetricUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;

@Slf4j
@AllArgsConstructor
public class TextAnonymizer implements Anonymizer {

    private final AnonymizationRuleEvaluator ruleEvaluator;
    private final DictionaryPatternEvaluator dictionaryEvaluator;
    private final RegionMasker regionMasker;

    @Override
    public AnonymizerResultInternal anonymize(AnonymizationContext<?> context) {
        Pair<AnonymizerResultInternal, Duration> result = MetricUtils.runAndMeasure(() -> anonymizeInternal(context));

        AnonymizerResultInternal anonymizerResult = result.getLeft();
        // A null result skips the timing record and is returned unchanged.
        if (anonymizerResult != null) {
            Duration executionDuration = result.getRight();
            anonymizerResult.registerExecutionTime(AnonymizationMetrics.TEXT_ANONYMIZATION_TIME, executionDuration);
        }
        return anonymizerResult;
    }

    private AnonymizerResultInternal anonymizeInternal(AnonymizationContext<?> context) {
        RegionsPerScopeField regions = findRegionsToMask(context);
        return maskRegionsPerScopeField(context, regions);
    }

    private AnonymizerResultInternal maskRegionsPerScopeField(AnonymizationContext<?> context, RegionsPerScopeField regionsPerScopeField) {
        AnonymizerResultInternal.AnonymizerResultInternalBuilder resultBuilder = AnonymizerResultInternal.builder();
        for (FieldToAnonymizeKey fieldToAnonymize : regionsPerScopeField.getFieldsToAnonymize()) {
            // Merging goes through RegionsPerScopeField, which merges each region's tokens and
            // merges again by concatenation if the merged regions overlap.
            List<MaskingRegion> mergedFieldRegions = regionsPerScopeField.getMergedRegions(fieldToAnonymize, selectTokenMergeStrategy());
            String anonymizedText = regionMasker.maskRegions(context.getFieldValue(fieldToAnonymize), mergedFieldRegions);
            resultBuilder.anonymizedField(fieldToAnonymize, anonymizedText);
            mergedFieldRegions.forEach(resultBuilder::region);
        }
        return resultBuilder.build();
    }


    /**
     * Finds masking regions for all fields of a given scope and groups them accordingly.
     *
     * @param context Anonymization context
     * @return Masking regions for each field separately
     */
    private RegionsPerScopeField findRegionsToMask(AnonymizationContext<?> context) {
        RegionsPerScopeField regionsPerScopeField = new RegionsPerScopeField();

        for (AnonymizationRule rule : context.getPriorityOrderedRules()) {
            // The SCREENSHOTS scope is dropped before its fields are gathered, so only the fields
            // of the rule's text scopes are looked up as keys in the context.
            List<FieldToAnonymizeKey> scopeFields = context.getKeysForFields(rule.getScopes().stream()
                    .filter(s -> s != AnonymizationScope.SCREENSHOTS)
                    .map(AnonymizationScope::getFields)
                    .flatMap(Collection::stream)
                    .toList());

            for (FieldToAnonymizeKey scopeField : scopeFields) {
                String fieldText = context.getFieldValue(scopeField);
                ArrayList<AnonymizationToken> tokensToMask = new ArrayList<>();
                // Dictionary tokens are added before the rule evaluator's tokens, so they reach
                // the field's regions first.
                if (rule.hasLinkedDictionary()) {
                    tokensToMask.addAll(dictionaryEvaluator.getTokensToMask(rule, fieldText));
                }
                tokensToMask.addAll(ruleEvaluator.getTokensToMask(rule, fieldText));
                // Tokens from every rule land in the same field's regions, so overlapping matches
                // from different rules end up joined into one region.
                tokensToMask.forEach(token -> regionsPerScopeField.addTokenToScope(scopeField, token));
            }
        }
        return regionsPerScopeField;
    }

    /**
     * Returns a new concatenating strategy on each call; it is the only merge strategy chosen
     * here.
     */
    private AnonymizationTokenMergeStrategy selectTokenMergeStrategy() {
        return new ConcatenateTokensMergeStrategy();
    }
}
