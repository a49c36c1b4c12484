/*
 * Both calls also get the request payload, so one handler can serve several commands.
 */
package QQ;

/**
 * Receives the outcome of a request sent by HttpPoster: exactly one of the two calls.
 */
public interface MessageCallback {
    public void onResponse(String payload, String response);

    public void onError(String payload, String error);
}
