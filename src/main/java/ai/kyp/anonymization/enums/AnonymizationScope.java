package ai.kyp.anonymization.enums;

import java.util.Collections;
import java.util.List;

import lombok.Generated;
import lombok.Getter;

@Getter
public enum AnonymizationScope {

    APPLICATIONS("Text data", null,
            Collections.emptyList()
    ),
    VIEW_NAME(
            "View name", "Mask Original and Resolved view names on function data and recordings",
            List.of(FieldToAnonymize.ORIGINAL_VIEW_NAME, FieldToAnonymize.SCREENSHOT_VIEW_NAME,
                    FieldToAnonymize.RESOLVED_VIEW_NAME, FieldToAnonymize.TAB_NAME)
    ),
    URL("URL", "Mask URLs on function data and recordings", List.of(
                      FieldToAnonymize.URL_FIELD
            )),
    OCR( "OCR results", "Mask text data from OCR results on function data", List.of(
            FieldToAnonymize.OCR_CONTENT
            )),
    CONTENT("Content", "Text entries, clipboard data and other content from functions and recordings",
            List.of(FieldToAnonymize.CONTENT_FIELD)),

    TASK_LEVEL_DATA("Task Level - Configured items", "Mask additional attributes containing sensitive information in Activity",
            List.of(FieldToAnonymize.ACTIVITY_NAME, FieldToAnonymize.ACTIVITY_TYPE,
                    FieldToAnonymize.ACTIVITY_DESCRIPTION, FieldToAnonymize.STATUS_BAR_TEXT)),


    RECORDINGS( "Task Level - Recording data","Mask additional recording related data and attributes, containing sensitive information",
            List.of(FieldToAnonymize.RECORDING_NAME, FieldToAnonymize.RECORDING_ATTR_HREF,
                    FieldToAnonymize.RECORDING_ATTR_INNER_TEXT, FieldToAnonymize.RECORDING_ATTR_DATA_ITEM_ID,
                    FieldToAnonymize.RECORDING_ATTR_ELEMENT_NAME)),
    SCREENSHOTS("Screenshots", null, List.of(FieldToAnonymize.SCREENSHOT)),

    SCREENSHOT_TEXT_INTERNAL("Screenshot text - internal",  "Text extracted from screenshot for anonymization",
            List.of(FieldToAnonymize.OCR_META_CONTENT_INTERNAL));

    private final String label;
    private final String infoText;
    private final List<FieldToAnonymize> fields;

    @Generated
    AnonymizationScope(final String label, final String infoText, final List<FieldToAnonymize> fields) {
        this.label = label;
        this.infoText = infoText;
        this.fields = fields;
    }


}
