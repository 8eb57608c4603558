package ai.kyp.anonymization.rules;

// checks whether a word is contained in a named dictionary
public interface AnonymizationDictionaryReader {
    /**
     * Returns true only when the word is an entry of the given dictionary.
     */
    boolean dictionaryContainsWord(String dictionary, String word);
}
