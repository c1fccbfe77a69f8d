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
}

</#list>
