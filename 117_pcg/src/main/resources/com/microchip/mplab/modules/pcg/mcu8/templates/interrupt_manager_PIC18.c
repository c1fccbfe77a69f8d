/**
  Interrupt manager source generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include "interrupt_manager.h"
#include "mcc.h"

<#assign s = pcgConfiguration.configuration.settings>
void INTERRUPT_Initialize(void)
{
    RCONbits.IPEN = <#if s.usesIPEN>1<#else>0</#if>;
}

void interrupt INTERRUPT_InterruptManagerHigh(void)
{
<#list s.highInterrupts as i>
    if (${i.enableBitName} == 1 && ${i.flagName} == 1)
    {
        ${i.APIFunctionName}();
    }
</#list>
}
<#if s.usesIPEN>

void interrupt low_priority INTERRUPT_InterruptManagerLow(void)
{
<#list s.lowInterrupts as i>
    if (${i.enableBitName} == 1 && ${i.flagName} == 1)
    {
        ${i.APIFunctionName}();
    }
</#list>
}
</#if>
