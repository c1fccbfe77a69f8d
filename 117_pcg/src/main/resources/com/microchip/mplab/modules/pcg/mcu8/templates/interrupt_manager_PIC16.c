/**
  Interrupt manager source generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include "interrupt_manager.h"
#include "mcc.h"

void interrupt INTERRUPT_InterruptManager(void)
{
    // each enabled interrupt source calls its module's handler here
<#list pcgConfiguration.configuration.settings.highInterrupts as i>
    <#if i?index != 0>else </#if>if(${i.enableBitName} == 1 && ${i.flagName} == 1)
    {
        ${i.APIFunctionName}();
    }
</#list>
}
