/*
 * Turns dictionary hits into tokens to mask. It finds the cached matcher by the rule's
 * banned-words dictionary name, runs it over the text, and makes one token per match, carrying the
 * rule, start index and length.
 */
package ai.kyp.anonymization.internal.rules.dictionary;

import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.AnonymizationToken;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class DictionaryPatternEvaluator {

    private final DictionaryMatcherCache dictionaryMatcherCache;

    public List<AnonymizationToken> getTokensToMask(AnonymizationRule rule, String text) {
        if(!rule.hasLinkedDictionary() || StringUtils.isBlank(text)) {
            return Collections.emptyList();
        }
        // A rule without a linked dictionary, blank text, or a dictionary name missing from the
        // cache all give an empty list, not an error.
        return dictionaryMatcherCache.getMatcher(rule.getBannedWordsDictionary())
                .map(matcher -> matcher.findMatches(text).stream().map(match -> tokenFromMatch(match, rule)).toList())
                .orElse(Collections.emptyList());
    }

    private AnonymizationToken tokenFromMatch(Match match, AnonymizationRule rule) {
        return AnonymizationToken.builder()
                .token(match.getMatchedText())
                .rule(rule)
                .startingIndex(match.getStartIndex())
                .length(match.getLength())
                .build();
    }
}
