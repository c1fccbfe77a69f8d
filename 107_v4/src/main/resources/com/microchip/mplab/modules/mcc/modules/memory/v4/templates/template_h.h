/**
  MEMORY generated driver header for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

#ifndef MEMORY_H
#define MEMORY_H

#include <stdint.h>

<#assign s = pcgConfiguration.configuration.settings>
#define WRITE_FLASH_BLOCKSIZE ${s.writeFlashBlockSize}
#define ERASE_FLASH_BLOCKSIZE ${s.eraseFlashBlockSize}
#define END_FLASH ${s.endFlash}

uint8_t FLASH_ReadByte(uint32_t flashAddr);

#endif // MEMORY_H
