package com.microchip.mplab.nbide.toolchainC32;

// Empty placeholder class.
public class C32LanguageToolchain {
    
}
