/*
 * Anonymizes a screenshot. It takes an extractor that supplies the OCR result and base64 image
 * content, plus the rules to apply, and returns the internal result.
 */
package ai.kyp.anonymization.internal.screenshot;

import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.output.AnonymizerResultInternal;

import java.util.List;

public interface ScreenshotAnonymizationClient {

    AnonymizerResultInternal requestAnonymization(ScreenshotExtractor screenshotExtractor, List<AnonymizationRule> rules);

}
