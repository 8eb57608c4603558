package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.internal.output.AnonymizerResultInternal;

// TODO abstact from screenshot. It's just another text to anonymize
public interface Anonymizer {
    /**
     * Each anonymizer produces its own internal result from the shared context.
     */
    AnonymizerResultInternal anonymize(AnonymizationContext<?> context);
}
