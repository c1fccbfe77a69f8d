/*
 * Adapts a packs-library IComponent to the Component interface, turning null text fields into
 * empty strings and wrapping nested dependents and resource files in fresh adapters on every call.
 * The resolution status is translated through a static enum table filled once when the class
 * loads. Equality and hashing both use the same seven text fields: class, group, vendor, version,
 * and the pack's name, version and vendor. Two adapters around different library objects that
 * describe the same component therefore compare equal.
 */
package com.microchip.mplab.libs.packmanagerservice.componentmanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Component;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ResourceFile;
import com.microchip.packslib.ComponentResolutionStatus;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IResourceFile;
import com.microchip.packslib.packelements.ResourceFileCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class MPLABComponent implements Component {

    /**
     * Maps each library resolution status to the interface status at the same ordinal position, so
     * both enums must list matching constants in the same order; if the interface enum had fewer
     * constants, filling the table would throw during class initialization.
     */
    private static EnumMap<ComponentResolutionStatus, Component.ResolutionStatus> map = new EnumMap<>(ComponentResolutionStatus.class);

    static {
        for (int i = 0; i < ComponentResolutionStatus.values().length; i++) {
            map.put(ComponentResolutionStatus.values()[i], Component.ResolutionStatus.values()[i]);
        }
    }

    private final IComponent component;

    public MPLABComponent(IComponent component) {
        this.component = component;
    }

    @Override
    public String getCClass() {
        // Null becomes "", so equals and hashCode below can call equals on these values without
        // null checks.
        return component.getCclass() != null ? component.getCclass() : "";
    }

    @Override
    public String getCGroup() {
        return component.getCgroup() != null ? component.getCgroup() : "";
    }

    @Override
    public String getCVendor() {
        return component.getCvendor() != null ? component.getCvendor() : "";
    }

    @Override
    public String getCVersion() {
        return component.getCversion() != null ? component.getCversion() : "";
    }
    
    @Override
    public List<Component> getDependentComponents(){
        // A null dependents list yields an empty, mutable list; each dependent gets its own new
        // adapter.
        List<IComponent> dependents = component.getDependentComponents();
        List<Component> dependentComp = new ArrayList<>();
        if(dependents != null){
            dependents.forEach((comp) -> {
                dependentComp.add(new MPLABComponent(comp));
            });
        }
        return dependentComp;
    }

    @Override
    public List<ResourceFile> getFiles() {
        List<IResourceFile> resourceFiles = component.getFileList();
        List<ResourceFile> compFiles = new ArrayList<>();
        if (resourceFiles != null) {
            resourceFiles.forEach((file) -> {
                compFiles.add(new MPLABResourceFile(file));
            });
        }
        return compFiles;
    }

    @Override
    public String getPackName() {
        // Only a null pack name is replaced; the pack context itself is fetched twice and used as
        // returned.
        return component.getPackContext().getPackName() != null ? component.getPackContext().getPackName() : "";
    }

    @Override
    public String getPackVersion() {
        return component.getPackContext().getPackVersion() != null ? component.getPackContext().getPackVersion() : "";
    }

    @Override
    public String getPackVendor() {
        return component.getPackContext().getPackVendor() != null ? component.getPackContext().getPackVendor() : "";
    }

    @Override
    public ResolutionStatus getResolutionStatus() {
        // EnumMap.get returns null for a null key, so a null library status comes back as null.
        return map.get(component.getResolutionStatus());
    }

    @Override
    public List<ResourceFile> getFileListForCategory(ResourceFileCategory resourceFileCategory) {
        try {
            // A null list from the library becomes an empty list, and any exception thrown while
            // fetching or wrapping also yields an empty, immutable list instead of propagating.
            return Optional.ofNullable(component.getFileListForCategory(resourceFileCategory))
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(f -> new MPLABResourceFile(f))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }
    @Override
    public int hashCode() {
        // Combines the same seven getters that equals compares, so equal objects get equal hashes;
        // since these getters never return null, Objects.hashCode here reduces to String.hashCode.
        int hash = 17;
        hash = 47 * hash + Objects.hashCode(getCClass());
        hash = 47 * hash + Objects.hashCode(getCGroup());
        hash = 47 * hash + Objects.hashCode(getCVendor());
        hash = 47 * hash + Objects.hashCode(getCVersion());
        hash = 47 * hash + Objects.hashCode(getPackName());
        hash = 47 * hash + Objects.hashCode(getPackVersion());
        hash = 47 * hash + Objects.hashCode(getPackVendor());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Also rejects null, since instanceof is false for null.
        if (!(obj instanceof MPLABComponent)) {
            return false;
        }
        MPLABComponent component = (MPLABComponent) obj;
        if (this == component) {
            return true;
        }
        // Resolution status, dependents and files play no part in equality.
        return (getCClass().equals(component.getCClass()) && getCGroup().equals(component.getCGroup())
                && getCVendor().equals(component.getCVendor()) && getCVersion().equals(component.getCVersion())
                && getPackName().equals(component.getPackName()) && getPackVersion().equals(component.getPackVersion())
                && getPackVendor().equals(component.getPackVendor()));
    }

}
