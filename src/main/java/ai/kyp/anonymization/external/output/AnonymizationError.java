/*
 * Holds an error message with an optional cause. The one-argument constructor leaves the exception
 * null, which the getter wraps as an empty Optional.
 */
package ai.kyp.anonymization.external.output;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class AnonymizationError {
    String message;
    Exception exception;

    public AnonymizationError(String errorMessage) {
        message = errorMessage;
    }

    public Optional<Exception> getException() {
        return Optional.ofNullable(exception);
    }
}
