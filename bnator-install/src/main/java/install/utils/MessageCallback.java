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
     * @param onNewLine true, if the message starts on a new line
     */
    void addMessage(final String message, final boolean onNewLine);
}
