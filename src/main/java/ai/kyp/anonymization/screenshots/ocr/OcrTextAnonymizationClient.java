/*
 * Masks sensitive text in a base64 screenshot. The OCR words are joined into one string with a
 * range-to-word map, and the screenshot rules are rerun on that string under an internal text
 * scope. Each word whose range overlaps a returned masking region then has its bounding box filled
 * black in a copy of the image. The result holds the re-encoded image and the regions, which are
 * character positions in the joined OCR text, not pixels.
 */
package ai.kyp.anonymization.screenshots.ocr;

import static ai.kyp.anonymization.enums.AnonymizationScope.SCREENSHOT_TEXT_INTERNAL;
import static ai.kyp.anonymization.enums.FieldToAnonymize.OCR_META_CONTENT_INTERNAL;
import static ai.kyp.anonymization.enums.FieldToAnonymize.SCREENSHOT;
import static ai.kyp.anonymization.util.ImageUtils.base64ToMat;
import static ai.kyp.anonymization.util.ImageUtils.matToBase64;

import ai.kyp.anonymization.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.enums.AnonymizationScope;
import ai.kyp.anonymization.input.AnonymizationContext;
import ai.kyp.anonymization.masking.MaskingRegion;
import ai.kyp.anonymization.masking.TextAnonymizer;
import ai.kyp.anonymization.output.AnonymizerResultInternal;
import ai.kyp.anonymization.rules.AnonymizationRule;
import ai.kyp.anonymization.screenshots.presidio.ScreenshotAnonymizationClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;
import lombok.With;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Anonymization of text extracted from base64 image. Converts {@link OcrWord} to string. String is then anonymized and
 * ranges (positions in string) are converted back to bounding boxes that are blacked out in the original image.
 */
@Slf4j
@AllArgsConstructor
public class OcrTextAnonymizationClient implements ScreenshotAnonymizationClient {

	private final OcrContentProvider ocrContentProvider;
	private final TextAnonymizer textAnonymizer;


	@Override
	public AnonymizerResultInternal<String> requestAnonymization(String base64Screenshot,
																 List<AnonymizationRule> rules) {

		// With no image or no rules there is nothing to do, and the OCR provider is not called.
		if (StringUtils.isBlank(base64Screenshot) || rules == null || rules.isEmpty()) {
			return AnonymizerResultInternal.empty();
		}

		List<OcrWord> ocrContent = ocrContentProvider.getWords(base64Screenshot);
		OcrToTextResult ocrTextMap = OcrUtils.createTextAndMapping(ocrContent);

		// Only rules scoped to screenshots are kept, each copied into a DummyRule with its scopes
		// replaced, so the caller's rule objects are left unchanged.
		List<DummyRule> metaRules = rules.stream()
										 .filter(r -> r.getScopes().contains(AnonymizationScope.SCREENSHOTS))
										 .map(DummyRule::fromAnonymizationRule)
										 .map(dr -> dr.withScopes(List.of(SCREENSHOT_TEXT_INTERNAL)))
										 .toList();

		AnonymizationContext<String> anonymizationContext = AnonymizationContext.<String>builder()
																				.fieldToAnonymize(OCR_META_CONTENT_INTERNAL,
																								  ocrTextMap.getText())
																				.rules(metaRules)
																				.build();

		AnonymizerResultInternal<String> anonymizationResult = textAnonymizer.anonymize(anonymizationContext);
		// The boxes are drawn onto a clone, so this matrix stays the unmasked original.
		Mat screenshot = base64ToMat(base64Screenshot);
		Mat resultImage = blackOutBoundingBoxes(screenshot, convertToBoundingBoxes(ocrTextMap,
																				   anonymizationResult.getRegions()));
		String maskedScreenshot = matToBase64(resultImage);
		// Both native image matrices are released once the masked image is encoded.
		screenshot.release();
		resultImage.release();

		return AnonymizerResultInternal.<String>builder()
				.anonymizedField(SCREENSHOT, maskedScreenshot)
				.regions(anonymizationResult.getRegions())
				.build();
	}

	/**
	 * @param image          input image
	 * @param boundingBoxes  list of bounding boxes to black out
	 * @return new image with black out bounding boxes
	 */
	public static Mat blackOutBoundingBoxes(Mat image, List<BoundingBox> boundingBoxes) {
		// Drawing goes onto a copy, so the input matrix is left unmasked and the caller must
		// release both.
		Mat result = image.clone();

		for (BoundingBox box : boundingBoxes) {
			int x = (int) box.getLeft();
			int y = (int) box.getTop();
			int width = (int) box.getWidth();
			int height = (int) box.getHeight();

			// The origin is clamped into the image and the size is cut so the rectangle ends at
			// the image edge: with 100 columns, left 95 and width 20 give x 95 and width 5, while
			// a left of -10 becomes 0 with the width unchanged.
			x = Math.max(0, Math.min(x, result.cols() - 1));
			y = Math.max(0, Math.min(y, result.rows() - 1));

			width = Math.min(width, result.cols() - x);
			height = Math.min(height, result.rows() - y);

			Rect rect = new Rect(x, y, width, height);
			// A thickness of -1 makes OpenCV fill the rectangle rather than outline it.
			Imgproc.rectangle(result, rect, new Scalar(0, 0, 0, 255), -1);
		}

		return result;
	}


	/**
	 * Each word whose inclusive character range overlaps a region's trimmed range is selected, so
	 * a region covering part of a word masks the whole word. A word hit by several regions is
	 * collected once per region, and its box is drawn more than once.
	 */
	private static List<BoundingBox> convertToBoundingBoxes(OcrToTextResult ocrMap,
															List<MaskingRegion> regions) {
		List<OcrWord> words = new ArrayList<>();
		for (MaskingRegion region : regions) {
			words.addAll(ocrMap.getRangeOcrWordMap()
							   .entrySet()
							   .stream()
							   .filter(x -> region.getRangeTrimmed().isOverlappedBy(x.getKey()))
							   .map(Map.Entry::getValue)
							   .toList());
		}

		return words.stream()
					.map(OcrWord::getBoundingBox)
					.toList();
	}


	/**
	 * Rule copy used only to rescope rules for the OCR text pass; withScopes returns a new
	 * instance instead of changing this one.
	 */
	@Getter
	@Setter
	@Builder
	@ToString
	@EqualsAndHashCode
	@FieldDefaults(level = AccessLevel.PRIVATE)
	private static class DummyRule implements AnonymizationRule {
		Long id;
		UUID uuid;
		String ruleName;
		AnonymizationMaskingType maskingType;
		Integer priorityNumber;
		@With @Singular List<AnonymizationScope> scopes;
		String regex;
		List<UUID> unitUuids;
		List<String> applications;
		String bannedWordsDictionary;


		@Override
		public boolean hasLinkedDictionary() {
			return StringUtils.isNotBlank(bannedWordsDictionary);
		}

		@Override
		public boolean hasSameMaskingType(AnonymizationRule anonymizationRuleDto) {
			// Enum constants are compared by identity, so two rules that both have a null masking
			// type also count as the same.
			return anonymizationRuleDto.getMaskingType() == maskingType;
		}

		public static DummyRule fromAnonymizationRule(AnonymizationRule anonymizationRule) {
			return DummyRule.builder()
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
