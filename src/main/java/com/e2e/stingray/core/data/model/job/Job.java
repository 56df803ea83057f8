package com.e2e.stingray.core.data.model.job;

/**
 * A unit of work that the Scheduler runs, known by its name and group.
 */
public abstract class Job {
    private String name;
    private String group;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public abstract void execute();
}
