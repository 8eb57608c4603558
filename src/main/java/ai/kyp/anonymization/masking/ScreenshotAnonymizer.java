/*
 * Masks the screenshot field by handing its content and the screenshot-scoped rules to a
 * screenshot anonymization client, keeping the rules in priority order. The call is timed, and the
 * duration is registered on the returned result under the image anonymization time key.
 */
package ai.kyp.anonymization.masking;

import ai.kyp.anonymization.enums.AnonymizationScope;
import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.factory.Anonymizer;
import ai.kyp.anonymization.input.AnonymizationContext;
import ai.kyp.anonymization.output.AnonymizerResultInternal;
import ai.kyp.anonymization.rules.AnonymizationRule;
import ai.kyp.anonymization.screenshots.presidio.ScreenshotAnonymizationClient;
import ai.kyp.anonymization.util.MetricUtils;

import java.time.Duration;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Delegates screenshot anonymization and provides the masked image to {@link AnonymizerResultInternal}.
 */
@Slf4j
@RequiredArgsConstructor
public class ScreenshotAnonymizer implements Anonymizer {

  private final ScreenshotAnonymizationClient screenshotAnonymizationClient;


  /**
   * Encapsulates the masking of the screenshots.
   *
   * @param context The anonymization context.
   * @return The AnonymizationResult encapsulating the anonymized entity.
   */
  @Override
  public AnonymizerResultInternal<String> anonymize(AnonymizationContext<String> context) {
    // Null when the context holds no screenshot entry; it is passed to the client unchanged.
    String screenshotContent = context.getFieldValue(FieldToAnonymize.SCREENSHOT);
    // Filtering after sorting keeps the priority order for the client.
    List<AnonymizationRule> rules = context.getPriorityOrderedRules().stream()
        .filter(this::screenshotScopedRulesOnly).toList();

    var result = MetricUtils.runAndMeasure(() -> screenshotAnonymizationClient.requestAnonymization(screenshotContent, rules));

    AnonymizerResultInternal<String> anonymizerResult = result.getLeft();

    // A null result from the client skips timing registration and is returned as null.
    if (anonymizerResult != null) {
      Duration executionDuration = result.getRight();
      anonymizerResult.registerExecutionTime("image_anonymization_time", executionDuration);
    }

    return anonymizerResult;
  }

  private boolean screenshotScopedRulesOnly(AnonymizationRule rule) {

    // Rules without scopes are dropped rather than dereferenced.
    return rule.getScopes() != null && rule.getScopes().contains(AnonymizationScope.SCREENSHOTS);
  }
}
