/*
 * Immutable map key naming one text of an entity: a field plus an identifier that tells apart
 * several texts of the same field. Lombok's @Data gives equality and hashing over both parts, and
 * compareTo orders keys by field, then by identifier.
 */
package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.enums.FieldToAnonymize;

import lombok.Data;

@Data
public final class FieldToAnonymizeKey implements Comparable<FieldToAnonymizeKey> {

    private final FieldToAnonymize fieldToAnonymize;

    private final String identifier;

    public FieldToAnonymizeKey(FieldToAnonymize field) {
        if (field == null) {
            throw new NullPointerException("FieldToAnonymize must not be null");
        }
        this.fieldToAnonymize = field;
        this.identifier = field.toString(); // Default identifier is the name of the field itself
    }

    /**
     * The index is stored as text, so index 3 gives identifier "3".
     */
    public FieldToAnonymizeKey(FieldToAnonymize field, int index) {
        if (field == null) {
            throw new NullPointerException("FieldToAnonymize must not be null");
        }
        this.fieldToAnonymize = field;
        this.identifier = String.valueOf(index);
    }

    /**
     * Named keys reject null and blank names, so a name of only spaces raises
     * IllegalArgumentException.
     */
    public FieldToAnonymizeKey(FieldToAnonymize field, String name) {
        if (field == null) {
            throw new NullPointerException("FieldToAnonymize must not be null");
        }
        if (name == null) {
            throw new NullPointerException("String name must not be null");
        }
        if (name.isBlank()) {
            throw new IllegalArgumentException("String name must not be blank");
        }
        this.fieldToAnonymize = field;
        this.identifier = name;
    }

    @Override
    public int compareTo(FieldToAnonymizeKey other) {
        int fieldCompare = this.fieldToAnonymize.compareTo(other.fieldToAnonymize);
        if (fieldCompare != 0) {
            return fieldCompare;
        }
        // Compare identifiers (strings)
        if (this.identifier == null && other.identifier == null) {
            return 0;
        }
        // A null identifier sorts before any non-null one.
        if (this.identifier == null) {
            return -1;
        }
        if (other.identifier == null) {
            return 1;
        }
        // Identifiers compare as strings, so index keys sort lexicographically and "10" comes
        // before "2".
        return this.identifier.compareTo(other.identifier);
    }
}
