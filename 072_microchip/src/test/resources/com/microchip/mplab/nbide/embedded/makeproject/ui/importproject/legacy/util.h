void tick(void);
