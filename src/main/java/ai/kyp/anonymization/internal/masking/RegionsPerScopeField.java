package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.rules.AnonymizationToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collects masking regions per field key, so tokens from different fields never share a region.
 */
public class RegionsPerScopeField {

    private final HashMap<FieldToAnonymizeKey, List<MaskingRegion>> scopedRegions = new HashMap<>();

    public List<FieldToAnonymizeKey> getFieldsToAnonymize() {
        // Keys come back sorted, so fields are always processed in a stable order whatever the
        // hash map order.
        return scopedRegions.keySet().stream().sorted().collect(Collectors.toList());
    }

    /**
     * A token joins the first stored region it overlaps; if none overlaps, it starts a new region.
     * Further stored regions that the token overlaps are rejoined into that first one, so a later
     * token spanning two existing regions leaves one region and stored regions never overlap.
     */
    public void addTokenToScope(FieldToAnonymizeKey fieldToAnonymize, AnonymizationToken token) {
        scopedRegions.compute(fieldToAnonymize, (k, v) -> {
            if (v == null) {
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

    /**
     * Runs the chosen strategy on each region, then falls back to concatenation if any merged
     * token still overlaps a region.
     */
    public List<MaskingRegion> getMergedRegions(FieldToAnonymizeKey fieldToAnonymize, AnonymizationTokenMergeStrategy mergeStrategy) {
        List<MaskingRegion> mergedRegions = mergeRegions(fieldToAnonymize, mergeStrategy);
        return ensureNoOverlapsByEmergencyMerge(fieldToAnonymize, mergedRegions);
    }

    private List<MaskingRegion> mergeRegions(FieldToAnonymizeKey fieldToAnonymize, AnonymizationTokenMergeStrategy mergeStrategy) {
        // A field with no recorded tokens yields an empty list, not null.
        List<MaskingRegion> regionsToMerge = scopedRegions.get(fieldToAnonymize);
        if (regionsToMerge == null) {
            return Collections.emptyList();
        }
        ArrayList<MaskingRegion> mergedRegions = new ArrayList<>();
        for (MaskingRegion region : regionsToMerge) {
            // Each region is merged on its own; the strategy never sees tokens from other regions.
            List<AnonymizationToken> mergedTokens = mergeStrategy.mergeTokens(region.getTokensInRange());
            mergedRegions.add(MaskingRegion.createRegion(mergedTokens));
        }
        return mergedRegions;
    }

    private List<MaskingRegion> ensureNoOverlapsByEmergencyMerge(FieldToAnonymizeKey scope, List<MaskingRegion> anonymizationRegions) {
        // A token always overlaps the region it came from, so only a token that also overlaps
        // another region counts as an overlap.
        boolean hasOverlaps = anonymizationRegions.stream()
                .map(MaskingRegion::getTokensInRange)
                .flatMap(Collection::stream)
                .anyMatch(token -> anonymizationRegions.stream().filter(region -> region.overlaps(token)).count() > 1);

        if (!hasOverlaps) {
            return anonymizationRegions;
        }

        // Emergency merge strategy in case there are overlaps
        return mergeRegions(scope, new ConcatenateTokensMergeStrategy());
    }

}
