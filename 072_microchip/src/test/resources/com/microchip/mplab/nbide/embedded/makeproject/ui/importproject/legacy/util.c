#include "util.h"

unsigned char count;

void tick(void)
{
    count++;
}
