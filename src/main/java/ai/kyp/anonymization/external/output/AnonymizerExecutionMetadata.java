package ai.kyp.anonymization.external.output;

import java.time.Duration;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

/**
 * Handed to the post-anonymizer hook after each anonymizer has run.
 */
@Value
@Builder
public class AnonymizerExecutionMetadata {
    /**
     * Mapping of operation to duration, e.g. "text_anonymization_time".
     */
    Map<String, Duration> executionTimes;
    /**
     * Set on the metadata of the screenshot run. The text run reports text_anonymization_time
     * instead.
     */
    boolean screenshotAnonymizationPerformed;
}
