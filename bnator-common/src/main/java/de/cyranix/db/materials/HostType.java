package de.cyranix.db.materials;

/**
 * Represents a host type definable in the application.
 */
public class HostType {

    // real number of host types
    public static final int NUM_HOST_TYPES = 4;

    // code numbers of the host types
    public static final int HOST_TYPE_INT_FIREWALL = 1;
    public static final int HOST_TYPE_INT_PROXY = 2;
    public static final int HOST_TYPE_INT_NETWORK = 3;
    public static final int HOST_TYPE_INT_RIM = 4;

    // the host types themself
    public static final HostType HOST_TYPE_FIREWALL = new HostType(HOST_TYPE_INT_FIREWALL, "firewall");
    public static final HostType HOST_TYPE_PROXY = new HostType(HOST_TYPE_INT_PROXY, "proxy");
    public static final HostType HOST_TYPE_NETWORK = new HostType(HOST_TYPE_INT_NETWORK, "network host");
    public static final HostType HOST_TYPE_RIM = new HostType(HOST_TYPE_INT_RIM, "rim infrastructure");

    /** code number for switch cases */
    public int value;

    /** human readable printable name */
    public String name;

    public HostType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /** returns the according host type for a given integer value. */
    public static HostType fromIntValue(int i) {
        switch (i) {
        case HOST_TYPE_INT_FIREWALL:
            return HOST_TYPE_FIREWALL;
        case HOST_TYPE_INT_PROXY:
            return HOST_TYPE_PROXY;
        case HOST_TYPE_INT_NETWORK:
            return HOST_TYPE_NETWORK;
        case HOST_TYPE_INT_RIM:
            return HOST_TYPE_RIM;
        default:
            return null;
        }
    }

    /** returns all host types */
    public static HostType[] getHostTypes() {
        HostType[] hostTypes = new HostType[NUM_HOST_TYPES];
        // Codes run from 1 to NUM_HOST_TYPES, so this index is shifted by one. A new type needs a
        // new code, a new case and a larger count.
        for (int i = 0; i < NUM_HOST_TYPES; i++) {
            hostTypes[i] = HostType.fromIntValue(i + 1);
        }
        return hostTypes;
    }
}
