/**
  System header generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef MCC_H
#define MCC_H
#include <xc.h>
#include <stdint.h>
#include <stdbool.h>
#include "pin_manager.h"
<#if pcgConfiguration.globalVariables.useInterruptManager>
#include "interrupt_manager.h"
</#if>
<#list pcgConfiguration.generated.modules as m>
#include "${m}.h"
</#list>

#define _XTAL_FREQ  ${pcgConfiguration.deviceFrequency}

void SYSTEM_Initialize(void);

#endif  // MCC_H
