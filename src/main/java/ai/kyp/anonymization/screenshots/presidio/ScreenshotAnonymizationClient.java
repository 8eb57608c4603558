/*
 * Contract for anonymizing a screenshot string under a list of anonymization rules.
 */
package ai.kyp.anonymization.screenshots.presidio;

import ai.kyp.anonymization.output.AnonymizerResultInternal;
import ai.kyp.anonymization.rules.AnonymizationRule;

import java.util.List;

public interface ScreenshotAnonymizationClient {
    AnonymizerResultInternal<String> requestAnonymization(String screenshot, List<AnonymizationRule> rules);
}
