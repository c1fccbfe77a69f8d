/**
  ${pcgConfiguration.configuration.data.moduleName} driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

<#assign n = pcgConfiguration.configuration.data.moduleName>
#ifndef ${n}_H
#define ${n}_H

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${n}_${init.customName}(void);
</#list>

#endif // ${n}_H
