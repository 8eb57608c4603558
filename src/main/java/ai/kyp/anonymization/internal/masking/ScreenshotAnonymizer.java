/*
 * Anonymizes screenshots by keeping only the rules whose scopes include SCREENSHOTS, in the
 * context's priority order, and handing them with the context's screenshot extractor to the
 * screenshot client. The client call is timed by MetricUtils.runAndMeasure, and the measured
 * duration is recorded on the returned result as image anonymization time.
 */
package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.internal.output.AnonymizerResultInternal;
import ai.kyp.anonymization.internal.screenshot.ScreenshotAnonymizationClient;
import ai.kyp.anonymization.internal.util.AnonymizationMetrics;
import ai.kyp.anonymization.internal.util.MetricUtils;

import java.time.Duration;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;

@Slf4j
@AllArgsConstructor
public class ScreenshotAnonymizer implements Anonymizer {

    private final ScreenshotAnonymizationClient screenshotAnonymizationClient;

    @Override
    public AnonymizerResultInternal anonymize(AnonymizationContext<?> context) {
        List<AnonymizationRule> rules = context.getPriorityOrderedRules().stream()
                .filter(this::screenshotScopedRulesOnly)
                .toList();

        Pair<AnonymizerResultInternal, Duration> result = MetricUtils.runAndMeasure(() ->
                screenshotAnonymizationClient.requestAnonymization(context.getScreenshotExtractor(), rules)
        );

        AnonymizerResultInternal anonymizerResult = result.getLeft();
        // A null result from the client is returned as is, with no execution time recorded.
        if (anonymizerResult != null) {
            Duration executionDuration = result.getRight();
            anonymizerResult.registerExecutionTime(AnonymizationMetrics.IMAGE_ANONYMIZATION_TIME, executionDuration);
        }
        return anonymizerResult;
    }

    private boolean screenshotScopedRulesOnly(AnonymizationRule rule) {
        // Rules with no scopes set are skipped rather than failing on the contains check.
        return rule.getScopes() != null && rule.getScopes().contains(AnonymizationScope.SCREENSHOTS);
    }
}
