/*
 * Converts ComponentQuery objects into packslib FilterCriteria by swapping each attribute for its
 * FilterAttribute counterpart and keeping the value, except that TCOMPILER values are first
 * rewritten into pack condition strings.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.FilterCriteria;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.stream.Collectors;

public class ComponentQueryHelper {

    /**
     * Pairs each ComponentQueryAttribute with the FilterAttribute at the same ordinal, so both
     * enums must keep their constants in matching order and FilterAttribute must declare at least
     * as many, or class initialisation fails.
     */
    private static EnumMap<ComponentQueryAttribute, FilterAttribute> map = new EnumMap<>(ComponentQueryAttribute.class);

    static {
        for (int i = 0; i < ComponentQueryAttribute.values().length; i++) {
            map.put(ComponentQueryAttribute.values()[i], FilterAttribute.values()[i]);
        }
    }

    public static FilterCriteria getFilterCriteria(ComponentQuery query) {
        FilterAttribute attr = map.get(query.getFilterAttribute());
        return new FilterCriteria(attr, query.getAttributeValue());
    }

    public static List<FilterCriteria> getFilterCriteria(List<ComponentQuery> query) {
        List<FilterCriteria> filters = new ArrayList<>();
                filters = query.stream().
                    map((compQuery) -> {
                        // A TCOMPILER value is a toolchain meta ID mapped through
                        // MPLABPackCondition, so "arm" becomes a criterion with value "GCC" and an
                        // unrecognised ID becomes an empty value.
                        if(ComponentQueryAttribute.TCOMPILER.equals(compQuery.getFilterAttribute())){
                                String condition = MPLABPackCondition.getMPLABPackCondition(compQuery.getAttributeValue());
                                return getFilterCriteria(new ComponentQuery(ComponentQueryAttribute.TCOMPILER,condition));
                        } else {
                        return getFilterCriteria(compQuery); }
                    })
                    .collect(Collectors.toList());        
        return filters;
    }
     
}
