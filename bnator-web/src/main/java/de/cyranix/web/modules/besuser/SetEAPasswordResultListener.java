/*
 * Waits for the result of one enterprise activation password action and, when it succeeded, emails
 * the password to the BES user in that user's language. Each result passed to notify whose action
 * id differs from the one set through setActionId is ignored, so setActionId has to be called
 * before the result can arrive. On the matching result the mail is sent only for a successful
 * BESUserAdminClientResult, and notify then removes the listener from BESUserAdminClient either
 * way.
 */
package de.cyranix.web.modules.besuser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.actions.Action;
import de.cyranix.comm.actions.buac.BESUserAdminClientResult;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.EMailService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserAdminClientResultListener;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetEAPasswordResultListener implements BESUserAdminClientResultListener {

    private final Log logger = LogFactory.getLog(SetEAPasswordResultListener.class);

    private ServiceRegistry serviceRegistry;
    private BESUserDBBean.Id besUserId;
    private String activationPassword;
    /**
     * -1 means no action is awaited; it is reset to -1 once the matching result arrives, so a
     * repeated notification for the same action is ignored.
     */
    private long actionId = -1;

    public SetEAPasswordResultListener(ServiceRegistry serviceRegistry, BESUserDBBean.Id besUserId, String activationPassword) {
        this.serviceRegistry = serviceRegistry;
        this.besUserId = besUserId;
        this.activationPassword = activationPassword;
    }

    /**
     * Synchronized so the check and reset of actionId run for one result at a time; the client
     * service is looked up on every call, even for results that are ignored.
     */
    public synchronized void notify(Action action, Response response) {
        BESUserAdminClient besUserAdminClient = serviceRegistry.getService(BESUserAdminClient.class);
        if (processResponse(action, response)) {
            besUserAdminClient.removeResultListener(this);
        }
    }

    private synchronized boolean processResponse(Action action, Response response) {
        if (action.getId() != actionId) {
            return false;
        }
        actionId = -1;
        
        // Any other response type, or a result without success, sends nothing but still counts as
        // handled, so the listener is removed.
        if (response instanceof BESUserAdminClientResult) {
            BESUserAdminClientResult result = (BESUserAdminClientResult) response;
            if (result.isSuccess()) {
                EMailService eMailService = serviceRegistry.getService(EMailService.class);
                BESService besService = serviceRegistry.getService(BESService.class);
                try {
                    BESUserDBBean besUser = besService.getBESUser(besUserId);
                    // Subject and body come from language resources in the user's language; the
                    // body gets the activation password inserted and is wrapped at 60 characters
                    // per line.
                    int language = LanguageService.getInstance().getUserLanguage(besUser);
                    String subject = LanguageService.getString(language, "email.besuser.eapwd.subject");

                    StringBuilder body = new StringBuilder();
                    body.append(WordUtils.wrap(LanguageService.getString(language, "email.besuser.eapwd.body", activationPassword), 60));
                    
                    // A failed send is only logged; the result still counts as handled, so nothing
                    // retries the mail.
                    if (!eMailService.sendEMail(besUser, subject, body.toString())) {
                        logger.error("failed to send enterprise activation password to user");
                    }
                } catch (ItemNotFoundException e) {
                    logger.error("BES user not found, enterprise activation password not sent", e);
                }
            }
        }
        
        return true;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }
}
