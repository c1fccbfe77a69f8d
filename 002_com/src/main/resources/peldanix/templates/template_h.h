/**
  External interrupts generated driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef DRV_EXT_INT_H
#define DRV_EXT_INT_H

<#list pcgConfiguration.configuration.settings.initializers as init>
void DRV_EXT_INT_${init.customName}(void);
</#list>

#endif // DRV_EXT_INT_H
