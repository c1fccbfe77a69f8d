/**
  System source generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

<#assign s = pcgConfiguration.configuration.settings>
// Configuration bits
<#list s.configurationRegisters as reg>
// ${reg.name}
<#list reg.configurationBitIterator as bit>
#pragma config ${bit.name} = ${bit.selectedOptionName}<#if (bit.selectedOptionDescription!"")?has_content>    // ${bit.selectedOptionDescription}</#if>
</#list>
</#list>

#include "mcc.h"

void SYSTEM_Initialize(void)
{
    PIN_MANAGER_Initialize();
<#list pcgConfiguration.generated.initializers as i>
    ${i}();
</#list>
}
