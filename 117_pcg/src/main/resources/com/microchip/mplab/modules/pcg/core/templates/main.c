/**
  Generated main source file

  Device: ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include "mcc_generated_files/mcc.h"

void main(void)
{
    // initialize the device
    SYSTEM_Initialize();

    while (1)
    {
        // Add your application code
    }
}
