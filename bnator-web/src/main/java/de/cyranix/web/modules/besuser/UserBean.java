/*
 * Pairs a BES user record with the display names of its mail server and BES server and a selection
 * flag that starts false, holding these values for the view through getters and setters only.
 */
package de.cyranix.web.modules.besuser;

import de.cyranix.materials.bes.BESUserDBBean;

public class UserBean {

    private BESUserDBBean besUserDBBean;
    private String emailServerName;
    private String besServerName;

    private boolean selected = false;

    public String getBesServerName() {
        return besServerName;
    }

    public void setBesServerName(String besServerName) {
        this.besServerName = besServerName;
    }

    public BESUserDBBean getBesUserDBBean() {
        return besUserDBBean;
    }

    public void setBesUserDBBean(BESUserDBBean besUserDBBean) {
        this.besUserDBBean = besUserDBBean;
    }

    public String getEmailServerName() {
        return emailServerName;
    }

    public void setEmailServerName(String emailServerName) {
        this.emailServerName = emailServerName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
