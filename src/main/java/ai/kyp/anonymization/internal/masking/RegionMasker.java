package ai.kyp.anonymization.internal.masking;

import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.Range;

@RequiredArgsConstructor
@Slf4j
public class RegionMasker {
    private final MaskingStrategyFactory maskingStrategyFactory;
    /**
     * Replaces the text specified in the range of each of the given regions with the value masked by the region's masking strategy.
     * Applies regions in increasing order of their starting index to avoid conflicts.
     */
    public String maskRegions(String input, List<MaskingRegion> regions) {
        if (regions == null || regions.isEmpty()) {
            // no entries contained
            return input;
        }
        // Regions are sorted by start, then unmasked text between them is copied, so input outside
        // every region survives unchanged.
        int lastRegionEnd = 0;
        StringBuilder output = new StringBuilder();
        List<MaskingRegion> regionsOrderedFromLeftToRight = regions.stream()
                .sorted(Comparator.comparingInt(r -> r.getRange().getMinimum()))
                .toList();
        for (var region : regionsOrderedFromLeftToRight) {
             Range<Integer> regionRange = region.getRange();
            // Skipped when a region starts at the previous end; RegionsPerScopeField joins
            // overlapping regions, so none starts before it and no text repeats.
            if (regionRange.isAfter(lastRegionEnd)) {
                output.append(input, lastRegionEnd, regionRange.getMinimum());
            }
            // The region maximum is used as an exclusive end, so range 4..9 replaces five
            // characters.
            String textToAnonymize = input.substring(regionRange.getMinimum(), regionRange.getMaximum());
            String anonymizedText = maskingStrategyFactory.getMaskingStrategy(region).mask(textToAnonymize);
            output.append(anonymizedText);
            lastRegionEnd = regionRange.getMaximum();
        }
        output.append(input, lastRegionEnd, input.length());
        return output.toString();
    }
}
