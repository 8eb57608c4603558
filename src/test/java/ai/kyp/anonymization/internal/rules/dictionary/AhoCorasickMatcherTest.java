/*
 * Checks that the Aho-Corasick matcher reports overlapping and suffix matches, ignores case and
 * returns the matched text in lower case.
 */
package ai.kyp.anonymization.internal.rules.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AhoCorasickMatcherTest {

    @Test
    void findsOverlappingAndSuffixMatchesIgnoringCase() {
        var matcher = new AhoCorasickMatcher(List.of("He", "SHE", "hers", "his"));

        // In "uShErs or hiS", the matches are "she" at 1, "he" and "hers" at 2, and "his" at 10.
        // The size check rules out duplicates that the set comparison would hide.
        var matches = matcher.findMatches("uShErs or hiS");

        assertEquals(Set.of(new Match("she", 1, 3), new Match("he", 2, 2), new Match("hers", 2, 4), new Match("his", 10, 3)),
                Set.copyOf(matches));
        assertEquals(4, matches.size());
    }
}
