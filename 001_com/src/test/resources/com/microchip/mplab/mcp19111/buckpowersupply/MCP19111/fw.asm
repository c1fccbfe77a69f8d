; The smallest MCP19111 firmware the plug-in's live write needs: the PWM timer set up, and the output
; voltage's set point kept in the variable m_OVCCON_target, which the control loop copies into OVCCON.
; The MCP19111 runs the mid-range 14-bit instruction set; gputils has no MCP19111, so it is built
; for the PIC16F616 (same instructions, RAM at 0x20 and 0x70), with the MCP19111's SFR addresses:
;   gpasm -p p16f616 -c fw.asm && gplink -c -o dist/default/production/fw.cof fw.o
T2CON   equ 0x10
PR2     equ 0x11
OVCCON  equ 0x19
        global m_OVCCON_target
        udata_shr
m_OVCCON_target res 1
RST     code 0x0000
main
        banksel T2CON
        movlw 0x13
        movwf PR2
        movlw 0x04
        movwf T2CON
loop
        clrwdt                          ; the watchdog is on (the default configuration word)
        movf m_OVCCON_target,w
        movwf OVCCON
        goto loop
        end
