/**
  ${pcgConfiguration.configuration.data.moduleName} generated driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef ${pcgConfiguration.configuration.data.moduleName}_H
#define ${pcgConfiguration.configuration.data.moduleName}_H

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${pcgConfiguration.configuration.data.moduleName}_${init.customName}(void);
</#list>

#endif // ${pcgConfiguration.configuration.data.moduleName}_H
