/*
 * Checks mergeNewScopesOnly. When two internal results are merged, the given result's fields win
 * on shared keys, execution times are summed per key, and the given errors are kept. A given
 * result with neither fields nor errors leaves the current result as the same instance.
 */
package ai.kyp.anonymization.internal.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.output.AnonymizationError;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnonymizerResultInternalTest {
    private static final FieldToAnonymizeKey TITLE = new FieldToAnonymizeKey(FieldToAnonymize.CONTENT_FIELD);
    private static final FieldToAnonymizeKey URL = new FieldToAnonymizeKey(FieldToAnonymize.URL_FIELD);

    /**
     * Execution times go into a HashMap rather than straight from Map.of, so the map is mutable.
     */
    private static AnonymizerResultInternal result(Map<FieldToAnonymizeKey, String> fields, long millis) {
        return AnonymizerResultInternal.builder()
                .anonymizedFields(fields)
                .executionTimes(new HashMap<>(Map.of("time", Duration.ofMillis(millis))))
                .build();
    }

    @Test
    void givenResultWinsOnSharedKeysAndTimesAreSummed() {
        var error = new AnonymizationError("failed");
        var given = result(Map.of(TITLE, "given"), 80).withErrors(Map.of(FieldToAnonymize.SCREENSHOT, error));

        // This result has TITLE "this", URL "url" and 120 ms; the given one has TITLE "given" and
        // 80 ms. The merge yields TITLE "given", URL "url" and 200 ms.
        var merged = result(Map.of(TITLE, "this", URL, "url"), 120).mergeNewScopesOnly(given);

        assertEquals(Map.of(TITLE, "given", URL, "url"), merged.getAnonymizedFields());
        assertEquals(Map.of("time", Duration.ofMillis(200)), merged.getExecutionTimes());
        assertEquals(Map.of(FieldToAnonymize.SCREENSHOT, error), merged.getErrors());
    }

    @Test
    void resultWithNeitherFieldsNorErrorsIsIgnored() {
        var current = result(Map.of(TITLE, "this"), 120);

        // The given result has an empty field map and no errors, so the current instance itself is
        // returned.
        assertSame(current, current.mergeNewScopesOnly(result(Map.of(), 80)));
    }
}
