/*
 * Carries one action record for display: its action text, BES name, description, result text,
 * optional popup strings, an id and an undo flag. Two constructors fill it. The shorter one leaves
 * id null and undo false. undo has a getter but no setter, so only the full constructor can set
 * it.
 */
package de.cyranix.web.beans;

public class ActionBean {

    private String actionString;
    private String besName;
    private String desc;
    /**
     * The array is stored and returned as given, so the caller and the bean share it.
     */
    private String[] popup;
    private String resultString;
    /**
     * Boxed so that an action built without an id keeps null.
     */
    private Long id;
    private boolean undo;

    public ActionBean() {
    }

    public ActionBean(Long id, String action, String besName, String desc, String result, String[] popup, boolean undo) {
        this.id = id;
        this.actionString = action;
        this.besName = besName;
        this.desc = desc;
        this.popup = popup;
        this.resultString = result;
        this.undo = undo;
    }

    public ActionBean(String action, String besName, String desc, String result, String[] popup) {
        this.actionString = action;
        this.besName = besName;
        this.desc = desc;
        this.popup = popup;
        this.resultString = result;
    }

    public String getActionString() {
        return actionString;
    }

    public void setActionString(String action) {
        this.actionString = action;
    }

    public String getBesName() {
        return besName;
    }

    public void setBesName(String besName) {
        this.besName = besName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String[] getPopup() {
        return popup;
    }

    public void setPopup(String[] popup) {
        this.popup = popup;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String result) {
        this.resultString = result;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isUndo() {
        return undo;
    }
}
