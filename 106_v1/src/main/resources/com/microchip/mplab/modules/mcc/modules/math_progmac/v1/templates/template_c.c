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
<#list 1..3 as k>
<#assign v = init.getAdditionalSettingOption("K" + k + "_Value")?number>
    PID1K${k}H = ${((v / 256)?floor % 256)?c};
    PID1K${k}L = ${(v % 256)?c};
</#list>
}

</#list>
