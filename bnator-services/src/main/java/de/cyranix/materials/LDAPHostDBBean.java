package de.cyranix.materials;

import com.drarivel.hibernate.materials.MappableEnum;
import com.drarivel.hibernate.materials.Persistable;

import de.cyranix.utils.MappableEnumUtils;

/**
 * A directory server used for login and user lookup. The namespace is the base DN searched in,
 * the account and password authenticate the lookup.
 */
public class LDAPHostDBBean extends Persistable<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Kind of directory, stored by its mapped value.
     */
    public enum Type implements MappableEnum<Integer> {
        ACTIVE_DIRECTORY(0), LOTUS_DOMINO(1), NOVELL_EDIRECTORY(2);

        private int value;

        private Type(int value) {
            this.value = value;
        }

        @Override
        public Integer getMappedValue() {
            return this.value;
        }
    }

    private String host;

    private int port;

    private String namespace;

    private String account;

    /** empty, not null, for a new host: the LDAP edit page masks and compares it */
    private String password = "";

    private String domainName;

    private boolean appendDomain;

    private Type type;

    public LDAPHostDBBean() {
    }

    /**
     * The type is given by its mapped value.
     */
    public LDAPHostDBBean(Long id, String host, int port, String namespace, String account, String password,
            String domainName, Integer type) {
        super(id);
        this.host = host;
        this.port = port;
        this.namespace = namespace;
        this.account = account;
        this.password = password;
        this.domainName = domainName;
        this.type = MappableEnumUtils.getEnum(Type.values(), type);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isAppendDomain() {
        return appendDomain;
    }

    public void setAppendDomain(boolean appendDomain) {
        this.appendDomain = appendDomain;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
