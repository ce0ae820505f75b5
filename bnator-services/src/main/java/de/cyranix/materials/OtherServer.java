/*
 * Server entity whose kind is a HostType, exposed to the protected type accessors as an int
 * through HostType's value field and fromIntValue.
 */
package de.cyranix.materials;

import de.cyranix.db.materials.HostType;

public class OtherServer extends Server<Long, OtherServerPermissions> {

    private HostType hostType;

    public HostType getHostType() {
        return hostType;
    }

    public void setHostType(HostType hostType) {
        this.hostType = hostType;
    }

    /**
     * Throws NullPointerException while hostType is null.
     */
    protected int getType() {
        return hostType.value;
    }

    protected void setType(int type) {
        hostType = HostType.fromIntValue(type);
    }

}
