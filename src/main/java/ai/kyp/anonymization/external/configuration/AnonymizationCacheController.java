/*
 * Lets callers swap the dictionaries used for dictionary matching while the service runs:
 * reloadDictionaries hands the whole new list to the DictionaryMatcherCache between two debug log
 * lines, and AnonymizationService exposes this controller through its getter.
 */
package ai.kyp.anonymization.external.configuration;

import ai.kyp.anonymization.external.rules.dictionary.AnonymizationDictionary;
import ai.kyp.anonymization.internal.rules.dictionary.DictionaryMatcherCache;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class AnonymizationCacheController {
  private final DictionaryMatcherCache dictionaryMatcherCache;

  public void reloadDictionaries(final List<AnonymizationDictionary> dictionaries) {
    log.debug("Reloading anonymization dictionaries");
    dictionaryMatcherCache.replaceAll(dictionaries);
    log.debug("Done reloading anonymization dictionaries");
  }
}
