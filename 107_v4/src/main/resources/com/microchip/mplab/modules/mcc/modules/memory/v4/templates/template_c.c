/**
  MEMORY generated driver source for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#include <xc.h>
#include "memory.h"

uint8_t FLASH_ReadByte(uint32_t flashAddr)
{
    TBLPTRU = (uint8_t)((flashAddr & 0x00FF0000) >> 16);
    TBLPTRH = (uint8_t)((flashAddr & 0x0000FF00) >> 8);
    TBLPTRL = (uint8_t)(flashAddr & 0x000000FF);
    asm("TBLRD");
    return TABLAT;
}
