/*
 * Annotation for classes to register as CommProvider services, with one registration per type()
 * value.
 */
package com.microchip.mplab.libs.namedannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.openide.util.lookup.NamedServiceDefinition;

@NamedServiceDefinition(path = "CommProvider/@type()",
    serviceType = CommProvider.class)
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface MPLABCommService {

    //service types, each one registered under CommProvider/<type>
    String[] type();
}
