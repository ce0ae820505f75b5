/*
 * Carries one IT policy row for display: the policy's id and name, the id and name of its SQL
 * server, and a count, each with a getter and setter.
 */
package de.cyranix.web.modules.besuser;

public class ITPolicyBean {

    private Long itPolicyId;

    private String itPolicy;

    private Long sqlServerId;

    private String sqlServer;

    private long count;

    public ITPolicyBean() {
    }

    /**
     * count arrives as an int and is widened into the long field, so values beyond int range can
     * only be set through setCount.
     */
    public ITPolicyBean(Long itPolicyId, String itPolicy, Long sqlServerId, String sqlServer, int count) {
        this.itPolicyId = itPolicyId;
        this.itPolicy = itPolicy;
        this.sqlServerId = sqlServerId;
        this.sqlServer = sqlServer;
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getItPolicy() {
        return itPolicy;
    }

    public void setItPolicy(String itPolicy) {
        this.itPolicy = itPolicy;
    }

    public Long getSqlServerId() {
        return sqlServerId;
    }

    public void setSqlServerId(Long sqlServerId) {
        this.sqlServerId = sqlServerId;
    }

    public Long getItPolicyId() {
        return itPolicyId;
    }

    public void setItPolicyId(Long itPolicyId) {
        this.itPolicyId = itPolicyId;
    }

    public String getSqlServer() {
        return sqlServer;
    }

    public void setSqlServer(String sqlServer) {
        this.sqlServer = sqlServer;
    }

}
