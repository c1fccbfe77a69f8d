<#assign d = pcgConfiguration.configuration.data>
/**
  ${d.moduleName} generated driver source for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include <xc.h>
#include "${d.moduleName?lower_case}.h"

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${d.moduleName}_${init.customName}(void)
{
<#list init.registers as reg>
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
