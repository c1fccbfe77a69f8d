/**
  CVR generated driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef CVR_H
#define CVR_H

<#list pcgConfiguration.configuration.settings.initializers as init>
void CVR_${init.customName}(void);
</#list>

#endif // CVR_H
