/**
  ${pcgConfiguration.configuration.data.moduleName} PWM driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

<#assign n = pcgConfiguration.configuration.settings.modeName + pcgConfiguration.configuration.settings.instanceNumber>
#ifndef ${n}_H
#define ${n}_H

#include <stdint.h>

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${n}_${init.customName}(void);
</#list>
<#list pcgConfiguration.configuration.settings.interruptList as i>
void ${i.APIFunctionName}(void);
</#list>
void ${n}_LoadDutyValue(uint16_t dutyValue);

#endif // ${n}_H
