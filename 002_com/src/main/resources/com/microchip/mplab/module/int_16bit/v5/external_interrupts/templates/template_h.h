/**
  External interrupts generated driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef EXT_INT_H
#define EXT_INT_H

<#list pcgConfiguration.configuration.settings.initializers as init>
void EXT_INT_${init.customName}(void);
</#list>

#endif // EXT_INT_H
