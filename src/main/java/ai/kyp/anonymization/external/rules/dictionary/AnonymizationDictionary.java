package ai.kyp.anonymization.external.rules.dictionary;

import java.util.List;

import lombok.Value;

/**
 * A named banned-words dictionary; rules refer to it by name through
 * {@link ai.kyp.anonymization.external.rules.AnonymizationRule#getBannedWordsDictionary()}.
 */
@Value
public class AnonymizationDictionary {
    String name;
    /**
     * The dictionary text, one entry per line separated by "\n".
     */
    String patterns;

    /**
     * String.split drops trailing empty strings, so "a\nb\n" gives two entries. A blank line in
     * the middle still gives an empty entry. With "\r\n" line ends, every entry keeps its '\r'.
     */
    public List<String> getPatternsAsList() {
        return List.of(patterns.split("\n"));
    }
}
