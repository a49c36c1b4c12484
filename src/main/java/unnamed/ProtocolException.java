/*
 * Unchecked error for packet build and read failures, with no message.
 */
package unnamed;

/**
 * Thrown when a packet cannot be written or read. Unchecked, as the builders and readers throw it
 * without a throws clause.
 */
public class ProtocolException extends RuntimeException {
    public ProtocolException() {
    }
}
