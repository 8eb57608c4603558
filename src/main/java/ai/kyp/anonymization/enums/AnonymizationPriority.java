package ai.kyp.anonymization.enums;

/**
 * Indicates the priority of the masking rule.
 */
public enum AnonymizationPriority {
    /**
     * Listed from lowest to highest, so ordinal() grows with priority.
     */
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
