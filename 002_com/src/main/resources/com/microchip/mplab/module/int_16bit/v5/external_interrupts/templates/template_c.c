/**
  External interrupts generated driver source for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include <xc.h>
#include "ext_int.h"

<#assign s = pcgConfiguration.configuration.settings>
<#list s.initializers as init>
void EXT_INT_${init.customName}(void)
{
<#list s.alocatedPins as pin>
<#assign edge = init.getAdditionalSettingOption(pin.functionName)!"">
<#if edge?has_content>
    // ${pin.customName}: ${edge} edge
    ${s.getSFREdgeDetectFromPin(pin)} = <#if edge == "Negative">1<#else>0</#if>;
</#if>
</#list>
}

</#list>
