/**
  ${pcgConfiguration.configuration.data.moduleName} compare driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

<#assign n = pcgConfiguration.configuration.data.moduleName>
#ifndef ${n}_H
#define ${n}_H

#include <stdint.h>

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${n}_${init.customName}(void);
</#list>
<#list pcgConfiguration.configuration.settings.interruptList as i>
void ${i.APIFunctionName}(void);
</#list>
void ${n}_SetCompareCount(uint16_t compareCount);

#endif // ${n}_H
