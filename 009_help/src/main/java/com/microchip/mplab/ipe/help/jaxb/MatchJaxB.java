/*
 * JAXB binding for one match element with a url child; getUrl returns it as an Optional that is
 * empty when the element was absent.
 */
package com.microchip.mplab.ipe.help.jaxb;

import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "match")
public class MatchJaxB {
    @XmlElement(name = "url")
    private String url;
    
    public MatchJaxB() {}
    
    public MatchJaxB(String url) {
        this.url = url;
    }
    
    protected Optional<String> getUrl() {
        return Optional.ofNullable(url);
    }
    
}
