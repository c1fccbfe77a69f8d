/*
 * Serves component queries from the packs library. Each method turns ComponentQuery objects into
 * library FilterCriteria through ComponentQueryHelper, asks the IPackManager for matches and wraps
 * each IComponent found in an MPLABComponent. The variants differ only in which packs are
 * searched: explicit pack contexts, all installed pack versions, or only the latest versions.
 * Resolve methods return null when the library resolves nothing, and the pack-context and
 * latest-version list methods return an empty list when the library returns null.
 */
package com.microchip.mplab.libs.packmanagerservice.componentmanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Component;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ComponentProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ComponentQuery;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ComponentQueryHelper;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.packslib.FilterCriteria;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.parsers.PackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.lookup.ServiceProvider;

/**
 * Registered through the NetBeans Lookup, which creates instances with the public no-argument
 * constructor.
 */
@ServiceProvider(service = ComponentProvider.class)
public class MPLABComponentProvider implements ComponentProvider {
    
     private final IPackManager packManager;
     
    public MPLABComponentProvider() {
        // Uses the shared library pack manager instance.
        packManager = PackManager.getInstance();
    }
     
    /**
     * Lets code in this package supply its own IPackManager instead of the shared instance.
     */
    MPLABComponentProvider(IPackManager packManager) {
        this.packManager = packManager;
    }
    
    @Override
    public List<Component> getComponents(List<ComponentQuery> query, List<MPLABPackContext> packContext) {
        List<FilterCriteria> filters = new ArrayList<>();
        filters = ComponentQueryHelper.getFilterCriteria(query);
        List<PackContext> libsPackContext = new ArrayList<>();
        // Each pack context is copied field by field into a library PackContext in name, vendor,
        // version order; a null packContext list throws a NullPointerException here.
        packContext.forEach((context) -> {
            libsPackContext.add(new PackContext(context.getName(), context.getVendor(), context.getVersion()));
        });
        // A null result is treated as no matches.
        List<IComponent> component = packManager.getComponentsWithPackContext(filters, libsPackContext);
        List<Component> compInfo = new ArrayList<>();
        if (component != null) {
            component.forEach((comp) -> {
                compInfo.add(new MPLABComponent(comp));
            });
        }
        return compInfo;
    }

    @Override
    public Component resolveComponent(List<ComponentQuery> query, List<MPLABPackContext> packContext) {
        List<FilterCriteria> filters = new ArrayList<>();
        filters = ComponentQueryHelper.getFilterCriteria(query);
        List<PackContext> libsPackContext = new ArrayList<>();
        packContext.forEach((context) -> {
            libsPackContext.add(new PackContext(context.getName(), context.getVendor(), context.getVersion()));
        });
        // Returns the single component the library resolves for these filters and packs, or null
        // if it resolves none.
        IComponent component = packManager.resolveComponentWithPackContext(filters, libsPackContext);
        Component compInfo = null;
        if (component != null) {
            compInfo = new MPLABComponent(component);
        }
        return compInfo;
    }

    @Override
    public List<Component> getComponents(List<ComponentQuery> query) {
        List<FilterCriteria> filters = ComponentQueryHelper.getFilterCriteria(query);
        // Searches components across every installed pack version and wraps each match.
        List<IComponent> components = packManager.getComponentsFromAllPackVersions(filters);
        return components.stream().map(c -> new MPLABComponent(c)).collect(Collectors.toList());
    }

    @Override
    public Component resolveComponent(List<ComponentQuery> query) {
        List<FilterCriteria> filters = ComponentQueryHelper.getFilterCriteria(query);
        IComponent component = packManager.resolveComponent(filters);
        Component compInfo = null;
        if (component != null) {
            compInfo = new MPLABComponent(component);
        }
        return compInfo;
    }

    @Override
    public List<Component> getComponentsFromLatestPackVersion(List<ComponentQuery> query) {
        List<FilterCriteria> filters = new ArrayList<>();
        filters = ComponentQueryHelper.getFilterCriteria(query);
        // Restricts the search to the newest installed version of each pack.
        List<IComponent> component = packManager.getComponentsFromLatestPackVersions(filters);
        List<Component> compInfo = new ArrayList<>();
        if (component != null) {
            component.forEach((comp) -> compInfo.add(new MPLABComponent(comp)));
        }
        return compInfo;
    }

    @Override
    public Component resolveComponentFromLatestPackVersion(List<ComponentQuery> query) {
        List<FilterCriteria> filters = new ArrayList<>();
        filters = ComponentQueryHelper.getFilterCriteria(query);
        // Works like resolveComponent, but only the latest pack versions are considered.
        IComponent component = packManager.resolveComponentFromLatestPackVersions(filters);
        Component compInfo = null;
        if (component != null) {
            compInfo = new MPLABComponent(component);
        }
        return compInfo;
    }
}
