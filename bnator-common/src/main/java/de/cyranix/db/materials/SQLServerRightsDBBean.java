/*
 * Grants a group view, admin and notify flags on one SQL server entry, under an id of its own, as
 * plain fields with getters and setters and no checks between them.
 */
package de.cyranix.db.materials;

public class SQLServerRightsDBBean {
    private Long id;
    private Long sqlServerId;
    /**
     * Rights here are keyed by group, unlike HostUserRightsDBBean, which keys them by user and has
     * no id of its own.
     */
    private Long groupId;
    private boolean allowView;
    private boolean allowAdmin;
    private boolean allowNotify;
    
    /**
     * The no-argument constructor leaves all three ids null and every flag false; the six-argument
     * one sets them in the order id, sqlServerId, groupId, view, admin, notify.
     */
    public SQLServerRightsDBBean(){}
    
    public SQLServerRightsDBBean(Long id, Long sqlServerId, Long groupId, boolean allowView, boolean allowAdmin, boolean allowNotify){
        this.id = id;
        this.sqlServerId = sqlServerId;
        this.groupId = groupId;
        this.allowView = allowView;
        this.allowAdmin = allowAdmin;
        this.allowNotify = allowNotify;
    }
    
    

    public boolean isAllowAdmin() {
        return allowAdmin;
    }
    public void setAllowAdmin(boolean allowAdmin) {
        this.allowAdmin = allowAdmin;
    }
    public boolean isAllowNotify() {
        return allowNotify;
    }
    public void setAllowNotify(boolean allowNotify) {
        this.allowNotify = allowNotify;
    }
    public boolean isAllowView() {
        return allowView;
    }
    public void setAllowView(boolean allowView) {
        this.allowView = allowView;
    }
    public Long getGroupId() {
        return groupId;
    }
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getSqlServerId() {
        return sqlServerId;
    }
    public void setSqlServerId(Long sqlServerId) {
        this.sqlServerId = sqlServerId;
    }
    
}
