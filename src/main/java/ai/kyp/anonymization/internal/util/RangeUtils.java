/*
 * Merges two integer ranges into the smallest range covering both; a null argument returns the
 * other unchanged, so two nulls give null.
 */
package ai.kyp.anonymization.internal.util;

import java.util.Objects;

import lombok.NoArgsConstructor;

import org.apache.commons.lang3.Range;

@NoArgsConstructor(access = lombok.AccessLevel.PRIVATE)
public class RangeUtils {

  public static Range<Integer> extendRange(Range<Integer> range1, Range<Integer> range2) {
    if (Objects.isNull(range1)) {
      return range2;
    }
    
    if (Objects.isNull(range2)) {
      return range1;
    }
    
    // Example: [3,5] and [8,10] give [3,10], gap included.
    return Range.of(Math.min(range1.getMinimum(), range2.getMinimum()),
        Math.max(range1.getMaximum(), range2.getMaximum()));
  }
}
