/**
  Pin manager source generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include <xc.h>
#include "pin_manager.h"

void PIN_MANAGER_Initialize(void)
{
<#list pcgConfiguration.configuration.settings.registers as r>
<#if r.hasTris>
    TRIS${r.name} = ${r.trisValue};
</#if>
</#list>
}
