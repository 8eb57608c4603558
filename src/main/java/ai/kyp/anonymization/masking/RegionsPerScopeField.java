package ai.kyp.anonymization.masking;

import ai.kyp.anonymization.enums.FieldToAnonymize;
import ai.kyp.anonymization.rules.AnonymizationToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class RegionsPerScopeField {

  private final EnumMap<FieldToAnonymize, List<MaskingRegion>> scopedRegions = new EnumMap<>(FieldToAnonymize.class);

  public List<FieldToAnonymize> getFieldsToAnonymize() {
    // Fields come back in enum declaration order, so output order does not depend on insertion
    // order.
    return scopedRegions.keySet().stream().sorted().collect(Collectors.toList());
  }

  /**
   * A token joins the first region it overlaps, or starts a new one; further regions it overlaps
   * are rejoined into that first one, so regions never grow to overlap each other.
   */
  public void addTokenToScope(FieldToAnonymize fieldToAnonymize, AnonymizationToken token) {
    scopedRegions.compute(fieldToAnonymize, (k, v) -> {
      if (v == null) {
        // A mutable list is needed because later tokens for this field are appended in place.
        return new ArrayList<>(List.of(MaskingRegion.createRegion(token)));
      }

      MaskingRegion joinedRegion = null;
      for (Iterator<MaskingRegion> regions = v.iterator(); regions.hasNext(); ) {
        MaskingRegion region = regions.next();
        if (region.overlaps(token) && joinedRegion == null) {
          joinedRegion = region;
        } else if (region.overlaps(token)) {
          joinedRegion.addTokens(region.getTokensInRange());
          regions.remove();
        }
      }
      if (joinedRegion != null) {
        joinedRegion.addToken(token);
        return v;
      }
      v.add(MaskingRegion.createRegion(token));
      return v;
    });
  }

  public List<MaskingRegion> getMergedRegions(FieldToAnonymize fieldToAnonymize, AnonymizationTokenMergeStrategy mergeStrategy) {
    List<MaskingRegion> mergedRegions = mergeRegions(fieldToAnonymize, mergeStrategy);

    // Fall back to an emergency merge if the merged regions still overlap
    return ensureNoOverlapsByEmergencyMerge(fieldToAnonymize, mergedRegions);
  }

  /**
   * Returns an empty list for a field with no tokens; each region is rebuilt from the strategy's
   * output tokens.
   */
  private List<MaskingRegion> mergeRegions(FieldToAnonymize fieldToAnonymize, AnonymizationTokenMergeStrategy mergeStrategy) {
    List<MaskingRegion> regionsToMerge = scopedRegions.get(fieldToAnonymize);
    if (regionsToMerge == null) {
      return Collections.emptyList();
    }

    ArrayList<MaskingRegion> mergedRegions = new ArrayList<>();
    for (MaskingRegion region : regionsToMerge) {
      List<AnonymizationToken> mergedTokens = mergeStrategy.mergeTokens(region.getTokensInRange());
      mergedRegions.add(MaskingRegion.createRegion(mergedTokens));
    }
    return mergedRegions;
  }

  private List<MaskingRegion> ensureNoOverlapsByEmergencyMerge(FieldToAnonymize scope, List<MaskingRegion> anonymizationRegions) {
    // Every token overlaps its own region, so only a token that also overlaps another region
    // counts as an overlap.
    boolean hasOverlaps = anonymizationRegions.stream()
        .map(MaskingRegion::getTokensInRange)
        .flatMap(Collection::stream)
        .anyMatch(token -> anonymizationRegions.stream().filter(region -> region.overlaps(token)).count() > 1);

    if(!hasOverlaps){
      return anonymizationRegions;
    }
    // The fallback merges the original regions again instead of the merged result passed in.
    return mergeRegions(scope, new ConcatenateTokensMergeStrategy());
  }

}
