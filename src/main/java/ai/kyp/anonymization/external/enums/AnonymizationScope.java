/*
 * Groups the maskable fields into user-facing scopes, each with a label, optional info text and
 * the FieldToAnonymize constants it covers. Selecting a scope means working on exactly the fields
 * in its list. Those lists can be passed to AnonymizationContext.getKeysForFields to pick the
 * extracted values that belong to a scope. The generated constructor sets all three values in
 * declaration order, and getters expose them.
 */
package ai.kyp.anonymization.external.enums;

import static ai.kyp.anonymization.external.enums.FieldToAnonymize.ACTIVITY_NAME;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.COMPONENT_FIELD;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.CONTENT_FIELD;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.OCR_CONTENT;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.OCR_META_CONTENT_INTERNAL;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.ORIGINAL_VIEW_NAME;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.PARSED_VISIBLE_CONTENT;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.RECORDING_ATTRIBUTES;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.RECORDING_NAME;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.RESOLVED_VIEW_NAME;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.SCREENSHOT;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.SCREENSHOT_VIEW_NAME;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.STATUS_BAR_TEXT;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.TAB_NAME;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.URL_FIELD;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum AnonymizationScope {
    /**
     * The empty field list means this scope matches no extracted key, so a field lookup for it
     * always returns an empty list. Its info text is null.
     */
    APPLICATIONS("Text data", null, Collections.emptyList()),
    /**
     * TAB_NAME is covered here alongside the three view name fields, so masking view names also
     * masks tab names.
     */
    VIEW_NAME("View name", "Mask Original and Resolved view names on function data and recordings",
              List.of(ORIGINAL_VIEW_NAME, SCREENSHOT_VIEW_NAME, RESOLVED_VIEW_NAME, TAB_NAME)),
    URL("URL", "Mask URLs on function data and recordings", List.of(URL_FIELD)),
    OCR("OCR results", "Mask text data from OCR results on function data", List.of(OCR_CONTENT)),
    CONTENT("Content", "Text entries, clipboard data and other content from functions and recordings",
            List.of(CONTENT_FIELD, COMPONENT_FIELD, PARSED_VISIBLE_CONTENT)),
    /**
     * Activity name and status bar text are in this scope. ACTIVITY_TYPE and ACTIVITY_DESCRIPTION
     * belong to no scope at all.
     */
    TASK_LEVEL_DATA("Task Level - Configured items",
                    "Mask additional attributes containing sensitive information in Activity",
                    List.of(ACTIVITY_NAME, STATUS_BAR_TEXT)),
    RECORDINGS("Task Level - Recording data",
               "Mask additional recording related data and attributes, containing sensitive information",
               List.of(RECORDING_NAME, RECORDING_ATTRIBUTES)),
    /**
     * The info text is null here as well, so anything displaying it must handle a missing
     * description.
     */
    SCREENSHOTS("Screenshots", null, List.of(SCREENSHOT)),
    /**
     * The only scope for OCR_META_CONTENT_INTERNAL, kept apart from OCR, which covers OCR_CONTENT.
     */
    SCREENSHOT_TEXT_INTERNAL("Screenshot text - internal", "Text extracted from screenshot for anonymization",
                             List.of(OCR_META_CONTENT_INTERNAL));

    private final String label;
    private final String infoText;
    /**
     * Every list here comes from List.of or Collections.emptyList, so it is unmodifiable and
     * shared by all callers.
     */
    private final List<FieldToAnonymize> fields;
}
