/*
 * Finds words of a text that appear in a rule's banned-words dictionary and returns each as a
 * token with its rule, start offset and length. Words are matched by regex, each one is checked
 * through the injected reader, and hits are collected in text order.
 */
package ai.kyp.anonymization.rules.dictionary;

import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.AnonymizationToken;
import ai.kyp.anonymization.rules.AnonymizationDictionaryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class AnonymizationDictionaryEvaluator {

    /**
     * Matches the words themselves, as runs of letters, digits and underscores, not the characters
     * between them.
     */
    private static final String REGEX_DELIM = "\\w+";

    private final AnonymizationDictionaryReader dictionaryReader;

    public List<AnonymizationToken> getTokensToMask(AnonymizationRule rule, String text) {
        // Rules without a linked dictionary, and null, empty or whitespace-only text, give an
        // empty immutable list.
        if (!rule.hasLinkedDictionary() || StringUtils.isBlank(text)) {
            return Collections.emptyList();
        }

        // every word of the text is looked up in the rule's banned words dictionary
        Matcher matcher = Pattern.compile(REGEX_DELIM).matcher(text);

        List<AnonymizationToken> tokens = new ArrayList<>();

        // For "call 555 now", the matches are "call" at 0, "555" at 5 and "now" at 9, and a
        // repeated word gives one token per occurrence.
        while (matcher.find()) {
            String token = matcher.group();

            if (dictionaryReader.dictionaryContainsWord(rule.getBannedWordsDictionary(), token)) {
                tokens.add(AnonymizationToken.builder()
                        .token(token)
                        .rule(rule)
                        .startingIndex(matcher.start())
                        .length(token.length())
                        .build());
            }
        }

        return tokens;
    }
}
