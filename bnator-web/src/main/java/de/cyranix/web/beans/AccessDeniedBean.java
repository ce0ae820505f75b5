package de.cyranix.web.beans;

/**
 * Carries the message of accessdenied.jsp (request attribute "accessDeniedBean").
 */
public class AccessDeniedBean {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
