/*
 * Returns the OCR words for the item identified by a blob id.
 */
package ai.kyp.anonymization.screenshots.ocr;

import ai.kyp.anonymization.external.screenshot.OcrWord;

import java.util.List;

public interface OcrContentProvider {
  List<OcrWord> getWords(String blobId);
}
