/**
  Pin manager header generated for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef PIN_MANAGER_H
#define PIN_MANAGER_H

void PIN_MANAGER_Initialize(void);

#endif // PIN_MANAGER_H
