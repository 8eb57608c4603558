/*
 * Maps dictionary names to pattern matchers behind a read-write lock, so many threads can look
 * matchers up at once while adds and replacements are exclusive. Matchers are built when a
 * dictionary is added, not when it is looked up.
 */
package ai.kyp.anonymization.internal.rules.dictionary;

import ai.kyp.anonymization.external.rules.dictionary.AnonymizationDictionary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class DictionaryMatcherCache {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Map<String, PatternMatcher> cache = new HashMap<>();

    /**
     * Builds an AhoCorasickMatcher from the dictionary's rows, so words match literally and
     * case-insensitively. An entry with the same name is replaced.
     */
    public void addDictionary(AnonymizationDictionary dictionary) {
        try {
            lock.writeLock().lock();
            cache.put(dictionary.getName(), new AhoCorasickMatcher(dictionary.getPatternsAsList()));
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The factory picks the matcher type, for example RegexMatcher::new for rows that are regexes.
     * It runs while the write lock is held.
     */
    public void addDictionary(AnonymizationDictionary dictionary, Function<AnonymizationDictionary, PatternMatcher> matcherFactory) {
        try {
            lock.writeLock().lock();
            cache.put(dictionary.getName(), matcherFactory.apply(dictionary));
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addAll(List<AnonymizationDictionary> dictionaries) {
        if (dictionaries == null) {
            return;
        }

        try {
            lock.writeLock().lock();
            // addDictionary takes the write lock again, which ReentrantReadWriteLock allows for
            // the thread that already holds it. Readers never see a half-added batch.
            dictionaries.forEach(this::addDictionary);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void replaceAll(List<AnonymizationDictionary> dictionaries) {
        try {
            lock.writeLock().lock();
            // Clearing and refilling under one write lock means a reader gets either the old
            // matchers or the new ones, never an empty map.
            cache.clear();
            dictionaries.forEach(this::addDictionary);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public Optional<PatternMatcher> getMatcher(String name) {
        try {
            lock.readLock().lock();
            return Optional.ofNullable(cache.get(name));
        } finally {
            lock.readLock().unlock();
        }
    }

}
