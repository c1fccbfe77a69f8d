/**
 * The Embedded category of the options dialog, which the IDE's option pages (Generic Settings,
 * the code configurator's page) name as their location.
 */
@OptionsPanelController.ContainerRegistration(id = "Embedded",
        categoryName = "#OptionsCategory_Name_Embedded",
        iconBase = "com/microchip/mplab/nbide/embedded/ui/options/embedded32.png",
        keywords = "#OptionsCategory_Keywords_Embedded",
        keywordsCategory = "Embedded")
package com.microchip.mplab.nbide.embedded.ui.options;

import org.netbeans.spi.options.OptionsPanelController;
