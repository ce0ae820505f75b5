/*
 * A plain holder for a BES user id, a BES SQL server id and a limit. The ids stay null until set,
 * and the limit starts at 0.
 */
package de.cyranix.web.modules.detail;

public class SetLimitBean {
    private Long besUserId;
    private Long besSqlServerId;
    private long limit;
    
    public Long getBesSqlServerId() {
        return besSqlServerId;
    }
    public void setBesSqlServerId(Long besSqlServerId) {
        this.besSqlServerId = besSqlServerId;
    }
    public Long getBesUserId() {
        return besUserId;
    }
    public void setBesUserId(Long besUserId) {
        this.besUserId = besUserId;
    }
    public long getLimit() {
        return limit;
    }
    public void setLimit(long limit) {
        this.limit = limit;
    }
    
    
}
