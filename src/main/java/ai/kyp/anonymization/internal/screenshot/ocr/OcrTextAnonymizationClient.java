/*
 * Masks sensitive text in a screenshot by way of its OCR words. The words are joined into one
 * string, and each rule scoped to SCREENSHOTS is copied with SCREENSHOT_TEXT_INTERNAL as its only
 * scope. The text anonymizer runs those copies against the string. Each resulting character region
 * is then mapped to the bounding boxes of the OCR words it overlaps, and the masking strategy
 * paints those boxes on the decoded image. The result carries the re-encoded image, the text
 * regions and a flag that screenshot masking ran.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import ai.kyp.anonymization.external.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.input.AnonymizationContext;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.screenshot.OcrResult;
import ai.kyp.anonymization.external.screenshot.OcrWord;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.masking.FieldToAnonymizeKey;
import ai.kyp.anonymization.internal.masking.MaskingRegion;
import ai.kyp.anonymization.internal.masking.TextAnonymizer;
import ai.kyp.anonymization.internal.output.AnonymizerResultInternal;
import ai.kyp.anonymization.internal.screenshot.ScreenshotAnonymizationClient;
import ai.kyp.anonymization.internal.util.ImageUtils;
import ai.kyp.anonymization.internal.util.TypedImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.Singular;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@RequiredArgsConstructor
public class OcrTextAnonymizationClient implements ScreenshotAnonymizationClient {

    private final TextAnonymizer textAnonymizer;
    private final ImageMaskingStrategy imageMaskingStrategy;

    @Override
    public AnonymizerResultInternal requestAnonymization(ScreenshotExtractor screenshotExtractor, List<AnonymizationRule> rules) {
        // A blank screenshot, or null or empty rules, returns an empty result before the OCR
        // result is read or any image is decoded.
        if (StringUtils.isBlank(screenshotExtractor.getScreenshotContentBase64()) || rules == null || rules.isEmpty()) {
            return AnonymizerResultInternal.empty();
        }

        OcrResult ocrContent = screenshotExtractor.getResult();
        // An OCR failure is reported as an error on the SCREENSHOT field, and no masking is
        // attempted.
        if (ocrContent.hasError()) {
            return AnonymizerResultInternal.builder()
                    .error(FieldToAnonymize.SCREENSHOT, ocrContent.getError())
                    .build();
        }

        OcrToTextResult ocrTextMap = OcrUtils.createTextAndMapping(ocrContent.getOcrWords());
        // The anonymizer gets new DummyRule copies, so the caller's rule objects keep their own
        // scopes.
        List<DummyRule> metaRules = rules.stream()
                .filter(r -> r.getScopes().contains(AnonymizationScope.SCREENSHOTS))
                .map(DummyRule::fromAnonymizationRule)
                .map(dr -> dr.withScopes(List.of(AnonymizationScope.SCREENSHOT_TEXT_INTERNAL)))
                .toList();

        AnonymizationContext<Object> anonymizationContext = AnonymizationContext.builder()
                .fieldToAnonymize(new FieldToAnonymizeKey(FieldToAnonymize.OCR_META_CONTENT_INTERNAL), ocrTextMap.getText())
                .rules(metaRules)
                .build();

        // The regions in this result are character offsets into the joined OCR text, not pixel
        // areas.
        AnonymizerResultInternal anonymizationResult = textAnonymizer.anonymize(anonymizationContext);
        TypedImage screenshot = ImageUtils.base64ToImage(screenshotExtractor.getScreenshotContentBase64());
        // The image is decoded only after text anonymization, and only the boxes of words that a
        // region touches are masked.
        TypedImage resultImage = imageMaskingStrategy.maskImage(screenshot, convertToBoundingBoxes(ocrTextMap, anonymizationResult.getRegions()));
        // The returned regions are the text regions, not the bounding boxes that were masked.
        return AnonymizerResultInternal.builder()
                .anonymizedField(new FieldToAnonymizeKey(FieldToAnonymize.SCREENSHOT), ImageUtils.imageToBase64(resultImage))
                .regions(anonymizationResult.getRegions())
                .screenshotAnonymizationPerformed(true)
                .build();
    }

    /**
     * Each OCR word whose inclusive range is overlapped by a region's trimmed range yields one
     * box. For example, with "John Smith " and ranges John [0,3] and Smith [5,9], a region over
     * 2..6 yields boxes for both words. All boxes of one region take the token of the first token
     * in its range. Their order follows the map's iteration, not reading order.
     */
    private static List<BoundedMaskingRegion> convertToBoundingBoxes(OcrToTextResult ocrMap, List<MaskingRegion> regions) {
        List<BoundedMaskingRegion> boundedRegions = new ArrayList<>();
        for (MaskingRegion region : regions) {
            List<OcrWord> overlappingWords  = ocrMap.getRangeOcrWordMap().entrySet().stream()
                    .filter(x -> region.getRangeTrimmed().isOverlappedBy(x.getKey()))
                    .map(Map.Entry::getValue)
                    .toList();
            //NOTE - pick only the first one
            boundedRegions.addAll(overlappingWords.stream()
                    .map(w -> BoundedMaskingRegion.builder()
                            .boundingBox(w.getBoundingBox())
                            .tokenToMask(region.getTokensInRange().getFirst().getToken())
                            .originalOcrPhrase(w.getText())
                            .build())
                    .toList());
        }
        return boundedRegions;
    }

    /**
     * Mutable rule holder that carries a copied rule's fields, so that its scopes can be replaced.
     */
    @Builder
    @Data
    private static class DummyRule implements AnonymizationRule {

        private Long id;
        private UUID uuid;
        private String ruleName;
        private AnonymizationMaskingType maskingType;
        private Integer priorityNumber;
        @Singular
        private List<AnonymizationScope> scopes;
        private String regex;
        private List<UUID> unitUuids;
        private List<String> applications;
        private String bannedWordsDictionary;

        /**
         * A linked dictionary counts as present only when the dictionary text is not blank.
         */
        @Override
        public boolean hasLinkedDictionary() {
            return StringUtils.isNotBlank(bannedWordsDictionary);
        }

        @Override
        public boolean hasSameMaskingType(AnonymizationRule anonymizationRuleDto) {
            // Masking types are compared by reference, which matches enum equality.
            return anonymizationRuleDto.getMaskingType() == maskingType;
        }

        public DummyRule withScopes(List<AnonymizationScope> scopes) {
            // The same list instance returns this object. Any other list gives a new copy that
            // keeps every other field.
            return this.scopes == scopes ? this : new DummyRule(id, uuid, ruleName, maskingType, priorityNumber, scopes, regex, unitUuids, applications, bannedWordsDictionary);
        }

        public static DummyRule fromAnonymizationRule(AnonymizationRule anonymizationRule) {
            // Scopes go through the @Singular builder method, which adds every element of the
            // source list.
            return builder()
                    .ruleName(anonymizationRule.getRuleName())
                    .id(anonymizationRule.getId())
                    .uuid(anonymizationRule.getUuid())
                    .maskingType(anonymizationRule.getMaskingType())
                    .priorityNumber(anonymizationRule.getPriorityNumber())
                    .scopes(anonymizationRule.getScopes())
                    .regex(anonymizationRule.getRegex())
                    .unitUuids(anonymizationRule.getUnitUuids())
                    .bannedWordsDictionary(anonymizationRule.getBannedWordsDictionary())
                    .build();
        }
    }

}
