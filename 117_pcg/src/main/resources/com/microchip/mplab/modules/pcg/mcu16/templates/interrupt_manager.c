/**
  Interrupt manager source generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include <xc.h>
#include "interrupt_manager.h"

void INTERRUPT_Initialize(void)
{
<#list pcgConfiguration.configuration.settings.interrupts as i>
    // ${i.name}: ${i.description!""}
    ${i.priorityBitName} = ${i.priority};
    ${i.flagName} = 0;
    ${i.enableBitName} = 1;
</#list>
}
