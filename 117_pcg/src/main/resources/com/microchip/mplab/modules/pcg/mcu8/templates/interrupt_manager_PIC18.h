/**
  Interrupt manager header generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef INTERRUPT_MANAGER_H
#define INTERRUPT_MANAGER_H

#define INTERRUPT_GlobalInterruptHighEnable() (INTCONbits.GIEH = 1)
#define INTERRUPT_GlobalInterruptHighDisable() (INTCONbits.GIEH = 0)
#define INTERRUPT_GlobalInterruptLowEnable() (INTCONbits.GIEL = 1)
#define INTERRUPT_GlobalInterruptLowDisable() (INTCONbits.GIEL = 0)

void INTERRUPT_Initialize(void);

#endif // INTERRUPT_MANAGER_H
