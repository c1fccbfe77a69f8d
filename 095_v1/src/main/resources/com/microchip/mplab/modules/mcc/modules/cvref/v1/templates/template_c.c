/**
  CVR generated driver source for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include <xc.h>
#include "cvr.h"

<#list pcgConfiguration.configuration.settings.initializers as init>
void CVR_${init.customName}(void)
{
<#list init.registers as reg>
    // <#list reg.settingsNameIterator as s>${s} ${reg.getSelectedOption(s)!""}; </#list>

    ${reg.name} = ${reg.value};
</#list>
}

</#list>
