/*
 * Holds a master configuration's subordinate project items and subordinate core items as two
 * vector configurations. It supports copying through clone and adopting another instance through
 * assign.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

public class SubordinatesConfiguration {
    private VectorConfiguration<SubordinateProjectItem> projects;
    private VectorConfiguration<SubordinateCoreItem> cores;

    private boolean isDirty = false;

    /**
     * Clones both vectors so the copy's lists are independent of cfg's.
     */
    public SubordinatesConfiguration(SubordinatesConfiguration cfg){
        projects = cfg.projects.clone();
        cores = cfg.cores.clone();
    }

    public SubordinatesConfiguration() {
        projects = new VectorConfiguration<>(null);
        cores = new VectorConfiguration<>(null);
    }

    /**
     * Raises the dirty flag when either held list is a different object from otherConf's, and
     * never clears it. It then adopts otherConf's vectors themselves, so both instances share them
     * afterwards.
     */
    public void assign(SubordinatesConfiguration otherConf) {
        if(projects.getValue() != otherConf.projects.getValue() ) {
            setDirty(true);
        } else if(cores.getValue() != otherConf.cores.getValue() ) {
            setDirty(true);
        } 
        setProjects(otherConf.getProjects());
        setCores(otherConf.getCores());
    }

    @Override
    public SubordinatesConfiguration clone() {
    	return new SubordinatesConfiguration(this);
    }

    public VectorConfiguration<SubordinateProjectItem> getProjects() {
        return projects;
    }

    public void setProjects(VectorConfiguration<SubordinateProjectItem> projects) {
        this.projects = projects;
    }
    
    public VectorConfiguration<SubordinateCoreItem> getCores() {
        return cores;
    }
    
    public void setCores(VectorConfiguration<SubordinateCoreItem> cores) {
        this.cores = cores;
    }
    
    public boolean isDirty() {
        return isDirty;
    }
    
    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }
    
    /**
     * Reports valid unconditionally; neither list is checked.
     */
    public boolean isValid() {
        return true;
    }
}
