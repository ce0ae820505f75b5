/*
 * Handles message-system errors. When a server-side exception names a sender whose id starts with
 * "Agent_", it logs a warning and sends that sender an AgentRestartMessage through the given
 * MessageClient.
 */
package de.cyranix;

import de.cyranix.comm.ExceptionListener;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageServerException;
import de.cyranix.comm.MessageSystemException;
import de.cyranix.comm.agent.AgentRestartMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MessageSystemExceptionListener implements ExceptionListener {

    private final Log logger = LogFactory.getLog(MessageSystemExceptionListener.class);

    private MessageClient messageClient;

    public MessageSystemExceptionListener(MessageClient messageClient) {
        this.messageClient = messageClient;
    }

    @Override
    public void onException(MessageSystemException e) {
        // Any other MessageSystemException subtype is ignored without logging.
        if (e instanceof MessageServerException) {
            String sender = ((MessageServerException) e).getSender();
            // The prefix check is case-sensitive, so a sender "agent_3" is skipped while "Agent_3"
            // is restarted.
            if (!sender.startsWith("Agent_")) {
                // only handle agent messages
                return;
            }

            // received an unknown message --> send an agent restart
            logger.warn("received invalid message from sender " + sender + ", sending agent restart request");
            // The restart goes back to the same sender id that caused the exception. For example,
            // "Agent_7" gets the request.
            messageClient.sendMessageSync(sender, new AgentRestartMessage());
        }
    }

}
