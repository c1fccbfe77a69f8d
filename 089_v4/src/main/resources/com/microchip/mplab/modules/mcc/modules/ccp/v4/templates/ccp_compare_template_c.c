/**
  ${pcgConfiguration.configuration.data.moduleName} compare driver source for ${pcgConfiguration.selectedDevice}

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
void ${n}_SetCompareCount(uint16_t compareCount)
{
    CCPR${n?replace("CCP", "")}H = (uint8_t) (compareCount >> 8);
    CCPR${n?replace("CCP", "")}L = (uint8_t) compareCount;
}
