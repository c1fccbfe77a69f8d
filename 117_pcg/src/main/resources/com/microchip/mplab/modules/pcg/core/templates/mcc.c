/**
  System source generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

<#assign s = pcgConfiguration.configuration.settings>
// Configuration bits
<#list s.configurationRegisters as reg>
// ${reg.name}
<#list reg.configurationBitIterator as bit>
#pragma config ${bit.alias} = ${bit.selectedOptionName}<#if (bit.selectedOptionDescription!"")?has_content>    // ${bit.selectedOptionDescription}</#if>
</#list>
</#list>

#include "mcc.h"
<#assign mcu16 = pcgConfiguration.selectedDevice?contains("PIC24")>
<#if mcu16>

// the 16-bit system module's clock: its oscillator registers
void OSCILLATOR_Initialize(void)
{
<#list s.initializers as init>
<#list init.registers as reg>
    ${reg.name} = ${reg.value};
</#list>
    ${init.getAdditionalSettingOption("soscEnable")!""}
</#list>
}
</#if>

void SYSTEM_Initialize(void)
{
    PIN_MANAGER_Initialize();
<#if mcu16>
    OSCILLATOR_Initialize();
</#if>
<#-- the PIC16 interrupt manager has no initialisation -->
<#if pcgConfiguration.globalVariables.useInterruptManager && (mcu16 || pcgConfiguration.selectedDevice?contains("PIC18"))>
    INTERRUPT_Initialize();
</#if>
<#list pcgConfiguration.generated.initializers as i>
    ${i}();
</#list>
}
