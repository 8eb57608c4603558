package ai.kyp.anonymization.internal.rules.dictionary;

import ai.kyp.anonymization.external.rules.dictionary.AnonymizationDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@RequiredArgsConstructor
public class RegexMatcher implements PatternMatcher {

    private final AnonymizationDictionary dictionary;

    @Override
    public List<Match> findMatches(String text) {
        // Blank text, meaning null, empty or only whitespace, returns no matches before any
        // pattern is compiled.
        if(StringUtils.isBlank(text)) {
            return Collections.emptyList();
        }

        List<Match> matches = new ArrayList<>();
        // Each row is treated as a case-insensitive regex and recompiled on every call; a row that
        // is not a valid regex is skipped, and the other rows still match.
        for(var dictionaryRow : dictionary.getPatternsAsList()) {
            try {
                var pattern = Pattern.compile(dictionaryRow, Pattern.CASE_INSENSITIVE);
                var matcher = pattern.matcher(text);
                // Successive matches of one pattern do not overlap, but matches from different
                // rows can.
                matches.addAll(matcher.results().map(match -> new Match(match.group(), match.start(), match.end() - match.start())).toList());
            } catch (PatternSyntaxException e) {
                log.warn("Dictionary evaluation syntax error for dictionary: {}. Error: {}. Pattern: {}", dictionary.getName(), e.getMessage(), e.getPattern());
            }
        }
        return matches;
    }
}
