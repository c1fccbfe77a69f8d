#include "util.h"

void main(void)
{
    while (1) {
        tick();
    }
}
