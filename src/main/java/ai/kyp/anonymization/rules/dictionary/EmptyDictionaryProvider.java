/*
 * Answers every dictionary lookup, whatever the name, with an immutable empty set, so callers get
 * no entries.
 */
package ai.kyp.anonymization.rules.dictionary;

import ai.kyp.anonymization.rules.AnonymizationDictionaryProvider;

import java.util.Collections;
import java.util.Set;

public class EmptyDictionaryProvider implements AnonymizationDictionaryProvider {
    @Override
    public Set<String> getDictionary(String dictionaryName) {
        return Collections.emptySet();
    }
}
