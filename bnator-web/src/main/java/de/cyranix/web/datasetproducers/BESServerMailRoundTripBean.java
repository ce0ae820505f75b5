/*
 * Serializable holder for a list of mail round trip records; the list is stored and returned by
 * reference and is null until set.
 */
package de.cyranix.web.datasetproducers;

import de.cyranix.materials.bes.MailRoundTripMail;

import java.io.Serializable;
import java.util.List;

public class BESServerMailRoundTripBean implements Serializable {
    private static final long serialVersionUID = -4274030523761635020L;

	private List<MailRoundTripMail> mailRoundTripMails;

    public List<MailRoundTripMail> getMailRoundTripMails() {
        return mailRoundTripMails;
    }

    public void setMailRoundTripMails(List<MailRoundTripMail> mailRoundTripMails) {
        this.mailRoundTripMails = mailRoundTripMails;
    }
}
