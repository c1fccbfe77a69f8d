/*
 * Keeps an ordered list of status entries and a list of observers. Observers are wrapped so that
 * reference identity decides duplicates. Notify must be called explicitly; adding or clearing
 * entries never triggers it.
 */
package com.microchip.mplab.nbide.projectenv;

import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ProjectStatusProvider implements ProjectStatusInterface {

    ProjectEnvironmentView m_view;

    ProjectStatusProvider(ProjectEnvironmentView view) {
        m_view = view;
    }

    /**
     * Returns the internal list itself, so callers see later changes and can change it too.
     */
    public Collection<ProjectStatusInfo> getProjectStatus() {
        return listStatus;
    }

    /**
     * The what argument is ignored. Returns true only for a new observer; attaching the same
     * instance again returns false and leaves one entry.
     */
    public boolean Attach(Observer who, Object what) {
        Observers o = new Observers(who);
        if (!observers.contains(o))
        {
            return observers.add(o);
        }

        return false; // already added!!!
    }

    /**
     * Returns false when the observer was never attached.
     */
    public boolean Detach(Observer who, Object what) {
        Observers o = new Observers(who);// delete from list.
        return observers.remove(o);
    }

    /**
     * Each observer receives the what argument.
     */
    public void Notify(Object what) {
        // notify from a copy so observers may detach while being notified
        LinkedList<Observers> cp = new LinkedList<Observers>(observers);
        for (Observers o : cp) {
            o.obj.Update(what);
        }
    }

    /**
     * Appends in the collection's iteration order and keeps duplicates. A null collection makes
     * addAll throw NullPointerException.
     */
    public boolean addAllStatusInfo(Collection<ProjectStatusInfo> allStatusInfo) {

        listStatus.addAll(allStatusInfo);
        updateTreeToolStatus();

        return true;
    }

    public boolean addStatusInfo(ProjectStatusInfo statusInfo) {
        listStatus.add(statusInfo);
        return true;
    }

    /**
     * ProjectStatusInfo does not override equals, so this removes the first entry that is the same
     * instance. Returns true even when nothing matched.
     */
    public boolean removeStatusInfo(ProjectStatusInfo statusInfo) {
        listStatus.remove(statusInfo);
        return true;
    }

    /**
     * Returns true after the clear, since the list is then empty.
     */
    public boolean removeAllStatusInfo() {
        listStatus.clear();
        updateTreeToolStatus();
        return listStatus.isEmpty();
    }

    private boolean updateTreeToolStatus() {

        return false;
    }

    private class Observers {

        Observer obj;

        Observers(Observer o) {
            obj = o;
        }

        /**
         * Compares the wrapped observers with ==, so two distinct but equal observers can both
         * attach.
         */
        @Override
        public boolean equals(Object obj) {

            if (obj == this) {
                return true;
            }
            if (obj != null && obj.getClass() == getClass()) {
                Observers o = (Observers) obj;
                if (o.obj == this.obj) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 89 * hash + (this.obj != null ? this.obj.hashCode() : 0);
            return hash;
        }
    }
    /**
     * Although declared last, these lists are initialized before the constructor body runs.
     */
    private List<ProjectStatusInfo> listStatus =
            new LinkedList<ProjectStatusInfo>();
    private LinkedList<Observers> observers =
            new LinkedList<Observers>();
}
