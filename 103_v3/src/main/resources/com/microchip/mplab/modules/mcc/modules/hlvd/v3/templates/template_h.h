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
<#list pcgConfiguration.configuration.settings.interruptList as i>
void ${i.APIFunctionName}(void);
</#list>

#endif // ${d.moduleName}_H
