/*
 * Test entity whose mapper() ties title to CONTENT_FIELD, links to the URL_FIELD list, attributes
 * to the ACTIVITY_NAME map and screenshot to SCREENSHOT. Each injector builds a new Ticket with
 * only that field replaced and the other three carried over, leaving the given ticket unchanged.
 */
package ai.kyp.anonymization.support;

import ai.kyp.anonymization.external.input.AnonymizationFieldMapper;

import static ai.kyp.anonymization.external.enums.FieldToAnonymize.ACTIVITY_NAME;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.CONTENT_FIELD;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.SCREENSHOT;
import static ai.kyp.anonymization.external.enums.FieldToAnonymize.URL_FIELD;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A caller's entity with a single, a list and a map field, and a screenshot.
 */
@Data
@AllArgsConstructor
public class Ticket {
    private String title;
    private List<String> links;
    private Map<String, String> attributes;
    private String screenshot;

    public Ticket(String title) {
        // A title-only ticket has an empty immutable list and map and no screenshot.
        this(title, List.of(), Map.of(), null);
    }

    public static AnonymizationFieldMapper<Ticket> mapper() {
        return AnonymizationFieldMapper.<Ticket>createFieldMapper()
                .extractingField(CONTENT_FIELD, Ticket::getTitle)
                .injectingField(CONTENT_FIELD, (value, ticket) -> ticket.withTitle(value))
                .extractingList(URL_FIELD, Ticket::getLinks)
                .injectingList(URL_FIELD, (values, ticket) -> new Ticket(ticket.title, values, ticket.attributes, ticket.screenshot))
                .extractingMap(ACTIVITY_NAME, Ticket::getAttributes)
                .injectingMap(ACTIVITY_NAME, (values, ticket) -> new Ticket(ticket.title, ticket.links, values, ticket.screenshot))
                .extractingField(SCREENSHOT, Ticket::getScreenshot)
                .injectingField(SCREENSHOT, (value, ticket) -> new Ticket(ticket.title, ticket.links, ticket.attributes, value));
    }

    /**
     * Used by the content injector; the other fields are shared with the source ticket, not
     * copied.
     */
    private Ticket withTitle(String value) {
        return new Ticket(value, links, attributes, screenshot);
    }
}
