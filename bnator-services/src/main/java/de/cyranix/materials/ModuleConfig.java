/*
 * Configuration record for one module: its type, whether it starts automatically, when it was last
 * active, its update interval in milliseconds and its task configurations.
 */
package de.cyranix.materials;

import de.cyranix.module.ModuleType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ModuleConfig {

    private Long id;

    private ModuleType type;

    private boolean autostart;

    private Date lastActivity;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms; the L suffix makes the final multiplication long.
     */
    private long updateInterval = 30 * 60 * 1000L; // default 30min

    /**
     * Starts empty; setTaskConfigs replaces the reference with the set given rather than copying
     * its elements.
     */
    private Set<ModuleTaskConfig> taskConfigs = new HashSet<ModuleTaskConfig>();

    public ModuleConfig() {
    }

    public boolean isAutostart() {
        return this.autostart;
    }

    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getLastActivity() {
        return this.lastActivity;
    }

    public void setLastActivity(Date lastActivity) {
        this.lastActivity = lastActivity;
    }

    public ModuleType getType() {
        return type;
    }

    public void setType(ModuleType type) {
        this.type = type;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public Set<ModuleTaskConfig> getTaskConfigs() {
        return this.taskConfigs;
    }

    public void setTaskConfigs(Set<ModuleTaskConfig> moduleTasks) {
        this.taskConfigs = moduleTasks;
    }

}
