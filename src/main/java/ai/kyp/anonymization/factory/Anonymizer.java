package ai.kyp.anonymization.factory;

import ai.kyp.anonymization.input.AnonymizationContext;
import ai.kyp.anonymization.output.AnonymizerResultInternal;

/**
 * The interface defining a contract for an anonymizer.
 */
public interface Anonymizer {


    /**
     * Anonymize the text(s) according to the provided rules and forbidden entries.
     *
     * @param context {@see AnonymizationContext} - the input for the anonymizers.
     * @return the result, containing any anonymization info gathered during the anonymization process (e.g. overlapping Position entries)
     */
    AnonymizerResultInternal<String> anonymize(AnonymizationContext<String> context);

}
