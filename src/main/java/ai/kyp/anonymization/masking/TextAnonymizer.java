/*
 * Finds text spans to mask and masks them, field by field. Rules are visited in priority order,
 * and for each non-screenshot field of a rule's scopes, tokens from the linked dictionary and from
 * the rule evaluator go into per-field regions. Overlapping tokens share a region. Each field's
 * regions are then merged by concatenation and passed with the field text to the region masker.
 * The result collects each masked field and its regions, and the whole run is timed.
 */
package ai.kyp.anonymization.masking;

import ai.kyp.anonymization.enums.AnonymizationScope;
import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.factory.Anonymizer;
import ai.kyp.anonymization.input.AnonymizationContext;
import ai.kyp.anonymization.output.AnonymizerResultInternal;
import ai.kyp.anonymization.rules.AnonymizationRule;
import ai.kyp.anonymization.rules.AnonymizationRuleEvaluator;
import ai.kyp.anonymization.rules.AnonymizationToken;
import ai.kyp.anonymization.rules.dictionary.AnonymizationDictionaryEvaluator;
import ai.kyp.anonymization.util.MetricUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Handles anonymization steps, including evaluating which text spans to mask and masking them.
 */
@Slf4j
@RequiredArgsConstructor
public class TextAnonymizer implements Anonymizer {

  private final AnonymizationRuleEvaluator ruleEvaluator;

  private final AnonymizationDictionaryEvaluator dictionaryEvaluator;

  private final RegionMasker regionMasker;

  @Override
  public AnonymizerResultInternal<String> anonymize(AnonymizationContext<String> context) {
    // Times both the search and the masking steps together.
    var result = MetricUtils.runAndMeasure(() -> anonymizeInternal(context));

    AnonymizerResultInternal<String> anonymizerResult = result.getLeft();

    if (anonymizerResult != null) {
      Duration executionDuration = result.getRight();
      anonymizerResult.registerExecutionTime("text_anonymization_time", executionDuration);
    }

    return anonymizerResult;
  }

  private AnonymizerResultInternal<String> anonymizeInternal(AnonymizationContext<String> context) {
    RegionsPerScopeField regions = findRegionsToMask(context);
    return maskRegionsPerScopeField(context, regions);
  }


  private AnonymizerResultInternal<String> maskRegionsPerScopeField(AnonymizationContext<String> context,
                                                                   RegionsPerScopeField regionsPerScopeField) {
    AnonymizerResultInternal.AnonymizerResultInternalBuilder<String> resultBuilder = AnonymizerResultInternal.builder();

    // Only fields that received at least one token are visited, in enum order; fields without
    // matches are absent from the result.
    for (FieldToAnonymize fieldToAnonymize : regionsPerScopeField.getFieldsToAnonymize()) {
      // Merging can fall back to a second concatenation pass when merged regions still overlap one
      // another.
      List<MaskingRegion> mergedFieldRegions = regionsPerScopeField.getMergedRegions(fieldToAnonymize, selectTokenMergeStrategy());
      String anonymizedText = regionMasker.maskRegions(context.getFieldValue(fieldToAnonymize), mergedFieldRegions);
      resultBuilder.anonymizedField(fieldToAnonymize, anonymizedText);
      // Each merged region is added to the result as well as applied to the text.
      mergedFieldRegions.forEach(resultBuilder::region);
    }
    return resultBuilder.build();
  }

  private RegionsPerScopeField findRegionsToMask(AnonymizationContext<String> context) {
    RegionsPerScopeField regionsPerScopeField = new RegionsPerScopeField();

    for (AnonymizationRule rule : context.getPriorityOrderedRules()) {
      // The screenshot scope is excluded here. A field reached through two scopes appears twice
      // and is evaluated twice for the same rule.
      List<FieldToAnonymize> scopeFields = rule.getScopes().stream()
          .filter(s -> s != AnonymizationScope.SCREENSHOTS)
          .map(AnonymizationScope::getFields)
          .flatMap(Collection::stream)
          .toList();

      for (FieldToAnonymize scopeField : scopeFields) {
        // Null when the field had no extracted text.
        String fieldText = context.getFieldValue(scopeField);
        ArrayList<AnonymizationToken> tokensToMask = new ArrayList<>();

        // Dictionary tokens are gathered before the rule's own tokens, and both sets go into the
        // same regions.
        if (rule.hasLinkedDictionary()) {
          tokensToMask.addAll(dictionaryEvaluator.getTokensToMask(rule, fieldText));
        }
        tokensToMask.addAll(ruleEvaluator.getTokensToMask(rule, fieldText));
        // Each token joins the first region it overlaps, absorbing any further overlapped regions,
        // or starts a new region.
        tokensToMask.forEach(token -> regionsPerScopeField.addTokenToScope(scopeField, token));
      }
    }
    return regionsPerScopeField;
  }

  /**
   * A fresh concatenation strategy is created for every field.
   */
  private AnonymizationTokenMergeStrategy selectTokenMergeStrategy() {
    return new ConcatenateTokensMergeStrategy();
  }

}
