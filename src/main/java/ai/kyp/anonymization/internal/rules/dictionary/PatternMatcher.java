/*
 * Common contract for the Aho-Corasick and regex dictionary matchers.
 */
package ai.kyp.anonymization.internal.rules.dictionary;

import java.util.List;

public interface PatternMatcher {

    List<Match> findMatches(String text);

}
