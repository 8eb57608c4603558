/*
 * Names each entity field that can be masked. The label holds a camel-case identifier, which
 * AnonymizationFieldMapper joins with commas when it reports extractors or injectors without a
 * match.
 */
package ai.kyp.anonymization.external.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum FieldToAnonymize {
    ORIGINAL_VIEW_NAME("viewName"),
    RESOLVED_VIEW_NAME("resolvedViewName"),
    SCREENSHOT_VIEW_NAME("screenshotViewName"),
    URL_FIELD("url"),
    OCR_CONTENT("ocrContent"),
    OCR_META_CONTENT_INTERNAL("ocrMetaContentInternal"),
    SCREENSHOT("screenshot"),
    ACTIVITY_NAME("activityName"),
    /**
     * This constant and ACTIVITY_DESCRIPTION appear in no AnonymizationScope field list.
     */
    ACTIVITY_TYPE("activityType"),
    ACTIVITY_DESCRIPTION("activityDescription"),
    CONTENT_FIELD("content"),
    COMPONENT_FIELD("component"),
    TAB_NAME("tabName"),
    STATUS_BAR_TEXT("statusBarText"),
    RECORDING_NAME("recordingName"),
    RECORDING_ATTRIBUTES("recordingAttributes"),
    PARSED_VISIBLE_CONTENT("parsedVisibleContent");

    private final String label;
}
