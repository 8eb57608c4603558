/*
 * Checks that a dictionary row that is not a valid pattern is skipped while the other rows still
 * match regardless of case. Each match keeps the input's own spelling, e.g. "ID42" at 3 with
 * length 4.
 */
package ai.kyp.anonymization.internal.rules.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.kyp.anonymization.external.rules.dictionary.AnonymizationDictionary;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegexMatcherTest {

    @Test
    void anInvalidRowIsSkippedAndTheValidRowsStillMatch() {
        var matcher = new RegexMatcher(new AnonymizationDictionary("ids", "id\\d+\n[broken\nKEY-\\w"));

        assertEquals(List.of(new Match("ID42", 3, 4), new Match("key-x", 8, 5)), matcher.findMatches("an ID42 key-x"));
    }
}
