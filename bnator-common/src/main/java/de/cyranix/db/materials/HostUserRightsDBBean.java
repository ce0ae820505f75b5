/*
 * Links a user to a host with three independent permission flags for view, admin and notify,
 * stored as plain fields with getters and setters.
 */
package de.cyranix.db.materials;

public class HostUserRightsDBBean {
    private Long userId;
    private Long hostId;
    private boolean allowView;
    private boolean allowAdmin;
    /**
     * Nothing here makes admin imply view or notify; each flag is set on its own and defaults to
     * false.
     */
    private boolean allowNotify;
    
    /**
     * The no-argument constructor leaves both ids null and every flag false, so callers set them
     * afterwards; the other constructor fills all five at once.
     */
    public HostUserRightsDBBean(){}
    
    public HostUserRightsDBBean(Long userId, Long hostId, boolean allowView, boolean allowAdmin, boolean allowNotify){
        this.userId = userId;
        this.hostId = hostId;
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
    public Long getHostId() {
        return hostId;
    }
    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    
}
