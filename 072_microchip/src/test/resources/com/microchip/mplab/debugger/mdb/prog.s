# The PIC16F877A image of main.c, hand-assembled (the code bytes are PIC16 instructions, two bytes
# each, at byte addresses as in a HEX file; symbols and debug information count words as the
# device's program counter does), with the DWARF 2 a compiler writes for it: the line
# table, the two functions and the global `count` (file register 0x20). Compiled in the folder
# /tmp/mdb-prog, so its source lines are /tmp/mdb-prog/main.c's: a project debugging it as a
# prebuilt image lives there. Its function symbols carry the C names with a leading underscore,
# as the compiler writes them.
# Built with: as --32 -o prog.o prog.s && ld -m elf_i386 -Ttext=0 -e _main -o prog.elf prog.o,
# then the ELF header's machine set to 204 (Microchip PIC) and its OS/ABI byte to 67 (PIC14).
        .text
code:
        .short 0x3005           # 0: movlw 5        line 10
        .short 0x00A0           # 1: movwf count    line 10
        .short 0x2004           # 2: call tick      line 12
        .short 0x2802           # 3: goto 2         line 11
tickcode:
        .short 0x0AA0           # 4: incf count,f   line 5
        .short 0x0008           # 5: return         line 6
codeend:
# symbols and debug information give word addresses, as the device's program counter counts
        .globl _main, _tick, count
        .type _main, @function
        .type _tick, @function
        .set _main, 0
        .set _tick, (tickcode - code) / 2
        .set etext, (codeend - code) / 2
        .size _main, 4
        .size _tick, 2
        .set count, 0x20

        .section .debug_abbrev,"",@progbits
abbrev:
        .uleb128 1, 0x11; .byte 1       # compile unit, children
        .uleb128 0x10, 0x06             # stmt_list data4
        .uleb128 0x11, 0x01             # low_pc addr
        .uleb128 0x12, 0x01             # high_pc addr
        .uleb128 0x03, 0x08             # name string
        .uleb128 0x13, 0x0b             # language data1
        .uleb128 0x1b, 0x08             # comp_dir string
        .byte 0, 0
        .uleb128 2, 0x2e; .byte 0       # subprogram
        .uleb128 0x03, 0x08             # name
        .uleb128 0x3f, 0x0c             # external flag
        .uleb128 0x11, 0x01             # low_pc
        .uleb128 0x12, 0x01             # high_pc
        .uleb128 0x3a, 0x0b             # decl_file
        .uleb128 0x3b, 0x0b             # decl_line
        .byte 0, 0
        .uleb128 3, 0x24; .byte 0       # base type
        .uleb128 0x03, 0x08             # name
        .uleb128 0x3e, 0x0b             # encoding
        .uleb128 0x0b, 0x0b             # byte_size
        .byte 0, 0
        .uleb128 4, 0x34; .byte 0       # variable
        .uleb128 0x03, 0x08             # name
        .uleb128 0x49, 0x13             # type ref4
        .uleb128 0x3f, 0x0c             # external
        .uleb128 0x3a, 0x0b             # decl_file
        .uleb128 0x3b, 0x0b             # decl_line
        .uleb128 0x02, 0x0a             # location block1
        .byte 0, 0
        .byte 0

        .section .debug_info,"",@progbits
info:
        .long info_end - info - 4
        .short 2
        .long abbrev
        .byte 4
        .uleb128 1
        .long line
        .long _main
        .long etext
        .asciz "main.c"
        .byte 0x01                      # C89
        .asciz "/tmp/mdb-prog"          # the folder it was compiled in (the project's)
        .uleb128 4
        .asciz "count"
        .long uchar - info
        .byte 1, 1, 1
        .byte 5; .byte 0x03; .long 0x20 # DW_OP_addr 0x20
        .uleb128 2
        .asciz "tick"
        .byte 1
        .long _tick, etext
        .byte 1, 3
        .uleb128 2
        .asciz "main"
        .byte 1
        .long _main, _tick
        .byte 1, 8
uchar:
        .uleb128 3
        .asciz "unsigned char"
        .byte 0x08, 1                   # DW_ATE_unsigned_char, 1 byte
        .byte 0
info_end:

        .section .debug_aranges,"",@progbits
        .long aranges_end - . - 4
        .short 2
        .long info
        .byte 4, 0
        .short 0, 0
        .long _main, etext - _main
        .long 0, 0
aranges_end:

        .section .debug_line,"",@progbits
line:
        .long line_end - line - 4
        .short 2
        .long line_prog - line_hdr
line_hdr:
        .byte 1                         # min instruction length
        .byte 1                         # default is_stmt
        .byte -5                        # line base
        .byte 14                        # line range
        .byte 10                        # opcode base
        .byte 0, 1, 1, 1, 1, 0, 0, 0, 1
        .byte 0                         # no include directories
        .asciz "main.c"; .byte 0, 0, 0
        .byte 0
line_prog:
        .byte 0, 5, 2; .long _main       # set_address main
        .byte 3; .sleb128 9             # line 10
        .byte 1                         # copy: 0 -> 10
        .byte 2; .uleb128 2             # advance_pc 2 words
        .byte 3; .sleb128 2             # line 12
        .byte 1                         # 2 -> 12
        .byte 2; .uleb128 1
        .byte 3; .sleb128 -1            # line 11
        .byte 1                         # 3 -> 11
        .byte 2; .uleb128 1
        .byte 3; .sleb128 -6            # line 5
        .byte 1                         # 4 -> 5
        .byte 2; .uleb128 1
        .byte 3; .sleb128 1             # line 6
        .byte 1                         # 5 -> 6
        .byte 2; .uleb128 1
        .byte 0, 1, 1                   # end_sequence at 6
line_end:
