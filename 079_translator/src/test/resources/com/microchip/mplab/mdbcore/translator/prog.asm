; prog.cof: gpasm -c prog.asm && gplink -c -o prog.cof prog.o (Debian's gputils)
        list p=16f877a
        udata
count   res 1
RST     code 0x0000
main
        movlw 5
        movwf count
loop
        incf count,f
        goto loop
        end
