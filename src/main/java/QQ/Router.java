package QQ;

/**
 * Constructed by KQQMIDlet; nothing calls a member of it.
 */
public class Router {
}
