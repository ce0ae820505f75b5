/*
 * Models a router server record whose key pairs its own id with a BES SQL server id. It extends
 * Server, which adds a host reference and a map of per-group permissions, here of the plain
 * view-only ServerPermissions type. The nested Id supplies the composite key's equality and
 * hashing. The Id must be set before getBesSqlServerId is called, because that getter reads
 * through the key. The remaining fields (BES server id, host id, hostname, port, sequence) are
 * plain properties with no checks.
 */
package de.cyranix.materials;

import java.io.Serializable;
import java.util.Objects;

/**
 * Binds Server's generic parameters so that the key type is the nested Id and the permission
 * objects refer back to this class and that key.
 */
public class RouterDBBean extends Server<RouterDBBean.Id, ServerPermissions<RouterDBBean, RouterDBBean.Id>> {

	private static final long serialVersionUID = -5594523723592724688L;

	/**
	 * Composite key: two keys are equal only when both the id and the besSqlServerId match.
	 */
	public static class Id implements Serializable {
        private static final long serialVersionUID = 1L;
        private Long id;
        private Long besSqlServerId;

        public Id(long id, long besSqlServerId) {
            this.id = id;
            this.besSqlServerId = besSqlServerId;
        }

        protected void setId(Long id) {
            this.id = id;
        }

        protected void setBesSqlServerId(Long besSqlServerId) {
            this.besSqlServerId = besSqlServerId;
        }

        public Long getId() {
            return id;
        }

        public Long getBesSqlServerId() {
            return besSqlServerId;
        }

        @Override
        public boolean equals(Object o) {
            // A null part matches only a null part on the other side; both parts are compared.
            if (!(o instanceof Id)) {
                return false;
            }
            Id id = (Id) o;
            if (!Objects.equals(getId(), id.getId())) {
                return false;
            }
            if (!Objects.equals(getBesSqlServerId(), id.getBesSqlServerId())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Returns 0 when either part is null; since equal keys have the same null parts, equal
            // keys still get equal hashes.
            if (getId() == null) {
                return 0;
            }
            if (getBesSqlServerId() == null) {
                return 0;
            }
            // sum of the lowest byte of both ids
            return (int) (getId() % 256 + getBesSqlServerId() % 256);
        }

    }
    private Long besServerId;
    private Long hostId;
    private String hostname;
    private int port;
    private int sequence;

    public Long getBesServerId() {
        return besServerId;
    }

    public void setBesServerId(Long besServerId) {
        this.besServerId = besServerId;
    }

    /**
     * Reads the value from the key rather than keeping a separate field, so it throws
     * NullPointerException while getId() is null.
     */
    public Long getBesSqlServerId() {
        return this.getId().getBesSqlServerId();
    }

    public String getHostname() {
        return hostname;
    }
    
    public void setHostname(String host) {
        this.hostname = host;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
    
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
