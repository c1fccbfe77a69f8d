/**
  ${pcgConfiguration.configuration.data.moduleName} driver source for ${pcgConfiguration.selectedDevice}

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
}

</#list>
