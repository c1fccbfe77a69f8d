/*
 * JAXB root binding for a lookup service response, reduced by callers to the list of matched page
 * URLs.
 */
package com.microchip.mplab.ipe.help.jaxb;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "response")
public class ResponseJaxB {
    @XmlElement(name = "matches")
    private MatchesJaxB matches;
    
    public ResponseJaxB() {}
    
    public ResponseJaxB(MatchesJaxB matches) {
        this.matches = matches;
    }
    
    /**
     * Returns URLs in document order and drops matches without a url; an absent matches element
     * gives an empty list. HelpSource uses the count to tell no match, one page and several pages
     * apart.
     */
    public List<String> getUrls() {
        if (matches == null) {
            return Collections.emptyList();
        } else {
            return matches.getMatches().stream()
                    .map(MatchJaxB::getUrl)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList());
        }
    }
    
}
