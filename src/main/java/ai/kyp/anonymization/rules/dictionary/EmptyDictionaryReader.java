/*
 * Dictionary reader that reports no word as present, so the dictionary evaluator finds no tokens.
 */
package ai.kyp.anonymization.rules.dictionary;

import ai.kyp.anonymization.rules.AnonymizationDictionaryReader;

public class EmptyDictionaryReader implements AnonymizationDictionaryReader {

    @Override
    public boolean dictionaryContainsWord(String dictionary, String word) {
        return false;
    }
}
