/*
 * JAXB binding for the matches element, holding its repeated match children in document order.
 */
package com.microchip.mplab.ipe.help.jaxb;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "matches")
public class MatchesJaxB {
    @XmlElement(name = "match")
    private List<MatchJaxB> matches;
    
    public MatchesJaxB() {}
    
    public MatchesJaxB(List<MatchJaxB> matches) {
        this.matches = matches;
    }
    
    public List<MatchJaxB> getMatches() {
        // The list is null when no match element was unmarshalled; callers then get an empty list,
        // and otherwise a read-only view.
        if (matches == null) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(matches);
        }
    }
    
}
