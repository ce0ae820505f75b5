package de.cyranix.materials;

/**
 * Settings of one task of a task module: its type, how often it runs and whether it is active.
 * The module types hold unsaved defaults that each module clones.
 */
public class ModuleTaskConfig implements Cloneable {

    private int id;

    private int type;

    private long updateInterval;

    private boolean active;

    private ModuleConfig moduleConfig;

    public ModuleTaskConfig() {
    }

    public ModuleTaskConfig(int type, long updateInterval) {
        this.type = type;
        this.updateInterval = updateInterval;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public void setModuleConfig(ModuleConfig moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
