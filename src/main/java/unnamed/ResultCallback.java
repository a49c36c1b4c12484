/*
 * Two-way outcome callback: response body on success, exception on failure.
 */
package unnamed;

/**
 * Told by HttpSender's worker how one queued request ended.
 */
public interface ResultCallback {
    void onResult(byte[] body);

    void onError(Exception e);
}
