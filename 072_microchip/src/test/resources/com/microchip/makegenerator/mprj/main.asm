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
