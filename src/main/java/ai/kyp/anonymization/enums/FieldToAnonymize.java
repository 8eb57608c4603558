package ai.kyp.anonymization.enums;

import lombok.Generated;
import lombok.Getter;

/**
 * Possible scope which can be used to determine specific values to be anonymized, <br/>
 * rather than entire entity
 */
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
    ACTIVITY_TYPE("activityType"),
    ACTIVITY_DESCRIPTION("activityDescription"),
    CONTENT_FIELD("content"),
    TAB_NAME("tabName"),
    STATUS_BAR_TEXT("statusBarText"),
    RECORDING_NAME("recordingName"),
    RECORDING_ATTR_INNER_TEXT("innerText"),
    RECORDING_ATTR_HREF("href"),
    RECORDING_ATTR_DATA_ITEM_ID("data-item-id"),
    RECORDING_ATTR_ELEMENT_NAME("elementName");


    @Generated
    FieldToAnonymize(String label) {
        this.label = label;
    }

    private final String label;

}
