void trace(void) {}
