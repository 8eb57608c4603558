/*
 * Shows the whole flow of the library on one ticket. A field mapper tells the service how to read
 * and write back the title, description and URL. A rules provider hands over two rules: a regex
 * rule that hashes e-mail addresses, and a dictionary rule that removes names. The dictionary is
 * registered under the name the second rule points to. anonymize returns the masked entity
 * together with the UUIDs of the rules that matched.
 */
import ai.kyp.anonymization.external.AnonymizationService;
import ai.kyp.anonymization.external.configuration.AnonymizerSetup;
import ai.kyp.anonymization.external.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.input.AnonymizationFieldMapper;
import ai.kyp.anonymization.external.output.AnonymizerResult;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.dictionary.AnonymizationDictionary;

import java.util.List;
import java.util.UUID;

/**
 * Masks a support ticket: e-mail addresses are hashed by a regex rule, the names of a banned-words
 * dictionary are removed by a dictionary rule.
 */
public class AnonymizerExample {

    /**
     * Plain mutable holder; the injectors in main write the masked values straight back into these
     * fields and return the same instance.
     */
    static class Ticket {
        String title;
        String description;
        String url;

        Ticket(String title, String description, String url) {
            this.title = title;
            this.description = description;
            this.url = url;
        }

        @Override
        public String toString() {
            return "Ticket[title=" + title + ", description=" + description + ", url=" + url + "]";
        }
    }

    /**
     * The record components are named like getters, so the generated accessors getId(), getUuid()
     * and so on are the methods AnonymizationRule declares, and no hand-written getters are
     * needed.
     */
    record Rule(Long getId, UUID getUuid, String getRuleName, AnonymizationMaskingType getMaskingType,
                Integer getPriorityNumber, String getRegex, String getBannedWordsDictionary) implements AnonymizationRule {
        @Override
        public List<AnonymizationScope> getScopes() {
            // Both rules cover content and URLs but not screenshots, so no screenshot extractor
            // has to be configured.
            return List.of(AnonymizationScope.CONTENT, AnonymizationScope.URL);
        }

        @Override
        public List<UUID> getUnitUuids() {
            return List.of();
        }

        @Override
        public boolean hasLinkedDictionary() {
            // A rule counts as dictionary-based only when it names a dictionary: the e-mail rule
            // passes null here, the names rule passes "customers".
            return getBannedWordsDictionary != null;
        }

        @Override
        public boolean hasSameMaskingType(AnonymizationRule rule) {
            // Masking types are enum constants, so identity comparison is enough.
            return rule.getMaskingType() == getMaskingType;
        }
    }

    public static void main(String[] args) {
        // Every field needs both an extractor and an injector; setup refuses a field that has only
        // one of them, as AnonymizationServiceTest shows.
        AnonymizationFieldMapper<Ticket> fieldMapper = AnonymizationFieldMapper.<Ticket>createFieldMapper()
                .extractingField(FieldToAnonymize.CONTENT_FIELD, ticket -> ticket.title)
                .injectingField(FieldToAnonymize.CONTENT_FIELD, (value, ticket) -> { ticket.title = value; return ticket; })
                .extractingField(FieldToAnonymize.PARSED_VISIBLE_CONTENT, ticket -> ticket.description)
                .injectingField(FieldToAnonymize.PARSED_VISIBLE_CONTENT, (value, ticket) -> { ticket.description = value; return ticket; })
                .extractingField(FieldToAnonymize.URL_FIELD, ticket -> ticket.url)
                .injectingField(FieldToAnonymize.URL_FIELD, (value, ticket) -> { ticket.url = value; return ticket; });
        List<AnonymizationRule> rules = List.of(
                new Rule(1L, UUID.randomUUID(), "e-mail", AnonymizationMaskingType.HASHING_ONE_WAY, 1,
                        "[\\w.]+@[\\w.]+\\w", null),
                new Rule(2L, UUID.randomUUID(), "customer names", AnonymizationMaskingType.REMOVE_DATA_SAMPLE, 2,
                        null, "customers"));

        // The rules provider ignores the ticket and returns the same list every time.
        AnonymizationService<Ticket> anonymizer = AnonymizerSetup.<Ticket>createAnonymizer(config -> config
                .fieldMapper(fieldMapper)
                .rulesProvider(ticket -> rules)
                .anonymizationDictionary(new AnonymizationDictionary("customers", "Alice Miller\nBob Stone")));

        // The title writes the name in lower case; dictionary matching ignores case, so "alice
        // miller" is still removed.
        Ticket ticket = new Ticket("Refund for alice miller",
                "Bob Stone wrote from bob.stone@example.com about the order",
                "https://shop.example.com/orders?mail=alice@example.com");
        System.out.println("Before: " + ticket);
        AnonymizerResult<Ticket> result = anonymizer.anonymize(ticket);
        System.out.println("After:  " + result.getAnonymizedEntity());
        // The result holds only rule UUIDs, so each rule is matched back by UUID to print its name
        // and the label of its masking type.
        rules.stream()
                .filter(rule -> result.getUsedRules().contains(rule.getUuid()))
                .forEach(rule -> System.out.println("Used rule: " + rule.getRuleName() + " (" + rule.getMaskingType().getLabel() + ")"));
    }
}
