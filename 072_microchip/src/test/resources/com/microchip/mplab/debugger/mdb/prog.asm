; A call and a return on PIC16F877A, for the call stack of a COFF image. Built with gputils:
; gpasm -c prog.asm && gplink -c -o prog.cof prog.o
        list p=16f877a
        udata
count   res 1
RST     code 0x0000
main
        movlw 3
        movwf count
loop
        call bump
        goto loop
bump
        incf count,f
        return
        end
