/**
  Interrupt manager header generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef INTERRUPT_MANAGER_H
#define INTERRUPT_MANAGER_H

void INTERRUPT_Initialize(void);

#endif // INTERRUPT_MANAGER_H
