/*
 * Joins OCR words into one space-separated string and records the inclusive character range of
 * each word with non-empty text, so positions found in that text can be traced back to words.
 */
package ai.kyp.anonymization.screenshots.ocr;

import ai.kyp.anonymization.external.screenshot.OcrWord;

import static org.apache.commons.lang3.Range.of;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Range;

public class OcrUtils {

	public static OcrToTextResult createTextAndMapping(List<OcrWord> words) {
		if (words == null) {
			return null;
		}

		StringBuilder textBuilder = new StringBuilder();
		Map<Range<Integer>, OcrWord> rangeToOcrWord = new HashMap<>();
		int currentPosition = 0;

		for (OcrWord word : words) {
			String wordText = word.getText();

			if (wordText != null && !wordText.isEmpty()) {
				int startPosition = currentPosition;
				int endPosition = startPosition + wordText.length();

				textBuilder.append(wordText).append(" ");

				currentPosition = endPosition + 1;

				// For "John" then "Doe", "John" gets 0..3, the space at 4 belongs to no word, and
				// "Doe" gets 5..7.
				rangeToOcrWord.put(of(startPosition, endPosition - 1), word);
			}
		}

		return new OcrToTextResult(textBuilder.toString(), rangeToOcrWord);
	}
}
