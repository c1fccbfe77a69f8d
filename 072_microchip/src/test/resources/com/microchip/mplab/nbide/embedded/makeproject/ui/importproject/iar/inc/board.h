#define LED 1
