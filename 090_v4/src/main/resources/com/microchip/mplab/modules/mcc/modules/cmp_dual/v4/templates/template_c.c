/**
  ${pcgConfiguration.configuration.data.moduleName} generated driver source for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include <xc.h>
#include "${pcgConfiguration.configuration.data.moduleName?lower_case}.h"

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${pcgConfiguration.configuration.data.moduleName}_${init.customName}(void)
{
<#list init.registers as reg>
    ${reg.name} = (${reg.name} & ${init.getAdditionalSettingOption("instanceMask")}) | ${reg.value};
</#list>
}

</#list>
