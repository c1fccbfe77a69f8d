/*
 * Finds components that match lists of ComponentQuery, either within given pack contexts or in the
 * latest pack version; the get methods return lists and the resolve methods return a single
 * Component.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.List;

public interface ComponentProvider {       
    public List<Component> getComponents(List<ComponentQuery> queries,List<MPLABPackContext> context);
    public List<Component> getComponentsFromLatestPackVersion(List<ComponentQuery> queries);
    public Component resolveComponentFromLatestPackVersion(List<ComponentQuery> queries);
    public Component resolveComponent(List<ComponentQuery> queries,List<MPLABPackContext> context);
    public Component resolveComponent(List<ComponentQuery> queryList);
    public List<Component> getComponents(List<ComponentQuery> queries);
}
