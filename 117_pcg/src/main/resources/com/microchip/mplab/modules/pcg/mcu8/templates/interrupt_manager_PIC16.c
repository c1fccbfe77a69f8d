/**
  Interrupt manager source generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include "interrupt_manager.h"
#include "mcc.h"

void interrupt INTERRUPT_InterruptManager(void)
{
    // each enabled interrupt source calls its module's handler here
}
