package ai.kyp.anonymization.external.rules;

import ai.kyp.anonymization.external.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.external.enums.AnonymizationScope;

import java.util.List;
import java.util.UUID;

/**
 * Interface defining an anonymization rule
 */
public interface AnonymizationRule {

    /**
     * Get rule id
     * 
     * @return rule id
     */
    public Long getId();

    /**
     * Get rule uuid
     * 
     * @return rule uuid
     */
    public UUID getUuid();

    /**
     * Get rule name
     * 
     * @return rule name
     */
    public String getRuleName();

    /**
     * Get the type of data masking to use
     * 
     * @return masking type
     */
    public AnonymizationMaskingType getMaskingType();

    /**
     * Get the evaluation priority of the rule. This will be used to determine the
     * conflict handling between different anonymization evaluation results.
     * 
     * @return the rule priority
     */
    public Integer getPriorityNumber();

    /**
     * Get all the anonymization scopes that this rule should be applied to.
     * 
     * @return list of anonymization scopes
     */
    public List<AnonymizationScope> getScopes();

    /**
     * Get the uuids of all units that this rule should be applied to.
     * 
     * @return list of unit uuids
     */
    public List<UUID> getUnitUuids();

    /**
     * Get the regex for this anonymization step, if any
     * 
     * @return The regular expression, or null, if the rule has none
     */
    public String getRegex();

    /**
     * Get the banned words dictionary, if any. Must use "\n" to separate new lines.
     * 
     * @return The dictionary text, or null, if has no linked dictionary
     */
    public String getBannedWordsDictionary();

    /**
     * Return true if the rule has a linked dictionary, false otherwise.
     * 
     * @return Whether the rule has linked dictionary
     */
    public boolean hasLinkedDictionary();

    /**
     * Check if this rule has the same masking type as the input rule.
     * 
     * @param rule rule to be checked for masking type alignment
     * @return true if the masking types are the same, false otherwise.
     */
    public boolean hasSameMaskingType(AnonymizationRule rule);
}
