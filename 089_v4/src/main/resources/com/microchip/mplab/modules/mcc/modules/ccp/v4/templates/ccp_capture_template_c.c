/**
  ${pcgConfiguration.configuration.data.moduleName} capture driver source for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

<#assign n = pcgConfiguration.configuration.data.moduleName>
#include <xc.h>
#include "${n?lower_case}.h"

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${n}_${init.customName}(void)
{
<#list init.registers as reg>
    // <#list reg.settingsNameIterator as s>${s} ${reg.getSelectedOption(s)!""}; </#list>

    ${reg.name} = ${reg.value};
</#list>
<#list pcgConfiguration.configuration.settings.interruptList as i>

    // clear the interrupt flag and enable the interrupt
    ${i.flagName} = 0;
    ${i.enableBitName} = 1;
</#list>
}

</#list>
<#list pcgConfiguration.configuration.settings.interruptList as i>
void ${i.APIFunctionName}(void)
{
    // called by the interrupt manager: clear the interrupt flag
    ${i.flagName} = 0;
}

</#list>
uint16_t ${n}_CaptureRead(void)
{
    return (uint16_t) ((CCPR${n?replace("CCP", "")}H << 8) | CCPR${n?replace("CCP", "")}L);
}
