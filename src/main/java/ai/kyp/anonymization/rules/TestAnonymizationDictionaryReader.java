/*
 * In-memory dictionary reader backed by a map from dictionary name to its word set; an unknown
 * dictionary name acts as an empty set, so every lookup in it returns false.
 */
package ai.kyp.anonymization.rules;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class TestAnonymizationDictionaryReader implements AnonymizationDictionaryReader {

    private final Map<String, Set<String>> dictionaries;

    @Override
    public boolean dictionaryContainsWord(String dictionary, String word) {
        return dictionaries.getOrDefault(dictionary, Collections.emptySet()).contains(word);
    }
}
