package de.cyranix.web.modules.charts;

import de.cyranix.materials.bes.BESServerDBBean;

/**
 * Data bean for <code>BESChartsCommand</code>.
 */
public class BESChartsBean {

    /**
     * BESChartsCommand.execute sets this before every dispatch, and the JSPs reach it through the
     * request attribute "besChartsBean".
     */
    private BESServerDBBean bes;

    private String message;

    /**
     * Default constructor
     */
    public BESChartsBean() {
    }

    /**
     * Get Berry Enterprise Server of this chart
     * @return the bes db bean
     */
    public BESServerDBBean getBES() {
      return bes;
    }

    /**
     * Set Berry Enterprise Server
     * @param bes the bes
     */
    public void setBES(BESServerDBBean bes) {
      this.bes = bes;
    }

    /**
     * Get message
     * @return the message
     */
    public String getMessage() {
      return message;
    }
    
    /**
     * Set message
     * @param message the message
     */
    public void setMessage(String message) {
      this.message = message;
    }
}
