package ai.kyp.anonymization.external.rules;

import java.util.Collections;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@NoArgsConstructor
public class AnonymizationRuleEvaluator {

    /**
     * Extract a list of tokens from a given text, according to the regular
     * expression of the given rule
     * 
     * @param rule rule to be evaluated
     * @param text text to be evaluated
     * @return list of tokens to be replaced
     */
    public List<AnonymizationToken> getTokensToMask(AnonymizationRule rule, String text) {
        // Blank text or a blank regex yields no tokens, rather than compiling an empty pattern
        // that would match at every position.
        if (StringUtils.isBlank(text) || StringUtils.isBlank(rule.getRegex())) {
            return Collections.emptyList();
        }

        try {
            // Matching ignores case, and the pattern is compiled again on every call.
            Pattern pattern = Pattern.compile(rule.getRegex(), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);

            return matcher
                    .results()
                    .map(match -> buildAnonymizationToken(match, rule))
                    .toList();
        } catch (PatternSyntaxException e) {
            log.warn("Anonymization rule syntax error: {}. rule:({} {}: {})",
                    e.getMessage(),
                    rule.getId(),
                    rule.getRuleName(),
                    e.getPattern());
            return Collections.emptyList();
        }

    }

    /**
     * Each token holds only the rule that produced it, e.g. "abc" matched at 5 gives length 3 and
     * ending index 8.
     */
    private AnonymizationToken buildAnonymizationToken(MatchResult match, AnonymizationRule rule) {
        String matchedText = match.group();
        return AnonymizationToken.builder()
                .rule(rule)
                .token(matchedText)
                .length(matchedText.length())
                .startingIndex(match.start())
                .build();
    }
}
