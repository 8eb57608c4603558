package ai.kyp.anonymization.internal.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NoArgsConstructor;

/**
 * Static helpers only.
 */
@NoArgsConstructor(access = lombok.AccessLevel.PRIVATE)
public class StreamUtils {

  /**
   * Stateful filter that passes only the first element for each key, e.g. to keep one rule per
   * UUID.
   */
  public static <T> Predicate<T> distinctBy(Function<? super T, ?> keyExtractor) {
    // A concurrent set, so the predicate also works in parallel streams. The set lives as long as
    // the predicate, so take a new predicate for each stream. A null key throws, because
    // ConcurrentHashMap rejects null.
    Set<Object> seen = ConcurrentHashMap.newKeySet();
    return element -> seen.add(keyExtractor.apply(element));
  }
}
