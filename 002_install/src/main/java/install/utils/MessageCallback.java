package install.utils;

/**
 * Callback to be implemented to show messages in the UI.
 *
 *
 */
public interface MessageCallback {
    /**
     * Adds a message.
     *
     * @param message message to be added
     * @param params flag passed along with the message
     */
    void addMessage(final String message, final boolean params);
}
