<#assign d = pcgConfiguration.configuration.data>
/**
  ${d.moduleName} generated driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef ${d.moduleName}_H
#define ${d.moduleName}_H

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${d.moduleName}_${init.customName}(void);
</#list>

#endif // ${d.moduleName}_H
