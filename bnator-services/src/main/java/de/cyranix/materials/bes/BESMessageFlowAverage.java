/*
 * MessageFlowAverage tagged with the BES server id and the BES SQL server id that the averaged
 * timings belong to.
 */
package de.cyranix.materials.bes;

import de.cyranix.materials.MessageFlowAverage;

public class BESMessageFlowAverage extends MessageFlowAverage {
    private Long besServerId;
    private Long besSqlServerId;
    
    /**
     * Passes hourTime, runtimeSeconds and runtimeCount to MessageFlowAverage unchanged and stores
     * only the two ids here.
     */
    public BESMessageFlowAverage(Long besServerId, Long besSqlServerId, int hourTime, long runtimeSeconds, long runtimeCount) {
        super(hourTime, runtimeSeconds, runtimeCount);
        this.besServerId = besServerId;
        this.besSqlServerId = besSqlServerId;
    }

    public Long getBesServerId() {
        return besServerId;
    }

    public void setBesServerId(Long besServerId) {
        this.besServerId = besServerId;
    }

    public Long getBesSqlServerId() {
        return besSqlServerId;
    }

    public void setBesSqlServerId(Long besSqlServerId) {
        this.besSqlServerId = besSqlServerId;
    }
}
