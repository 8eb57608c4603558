package ai.kyp.anonymization.external.screenshot;

import ai.kyp.anonymization.external.output.AnonymizationError;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * OCR result returned by a {@link ai.kyp.anonymization.external.screenshot.ScreenshotExtractor}.
 * <p>
 * Use a screenshot extractor implementation of {@link ai.kyp.anonymization.external.AnonymizationService} to implement an integration for your OCR system.
 * </p>
 */
@Getter
@RequiredArgsConstructor
public class OcrResult {
    /**
     * Holds the recognised words; an extraction carrying an error may still supply a list here.
     */
    private final List<OcrWord> ocrWords;
/**
 * Returns an error or {@code null} if no error was detected during screenshot extraction.
 * <p>
 * All errors which happen during text anonymization from the screenshot should be propagated via this variable,
 * so the entire anonymization gets stopped.
 */
    private final AnonymizationError error;

    /**
     * Check if error var is filled.
     *
     * @return true, if error var has a content
     */
    public boolean hasError() {
        // A non-null error is the only failure signal checked here; an empty word list alone does
        // not count as an error.
        return error != null;
    }
}
