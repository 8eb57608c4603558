/*
 * Four priority levels, declared from LOW to CRITICAL, so ordinal() rises in that order.
 */
package ai.kyp.anonymization.external.enums;

public enum AnonymizationPriority {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
