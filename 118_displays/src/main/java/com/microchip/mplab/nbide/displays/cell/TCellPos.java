/*
 * Mutable pair of row and column indices with equality and row-major comparison helpers. The
 * no-argument form starts at (-1,-1), which IsValid reports as invalid.
 */
package com.microchip.mplab.nbide.displays.cell;

//----------------------------------------------------------------------------
// TCellPos
//
// Holds a cell row and column
//
//----------------------------------------------------------------------------


public class TCellPos {
    
        public TCellPos(){
            row = -1;
            col = -1;
        }

        public TCellPos(int nrow, int nCol){
           row = nrow;
           col = nCol;
        }
        
        /**
         * Valid only when both indices are zero or more.
         */
        public boolean IsValid(){ return  (row >= 0) && (col >= 0);}
        public int row;
        public int col;

        public  boolean IsEqual(TCellPos rhs){
           return  ((row == rhs.row ) && ( col == rhs.col )); 
        }

         public  boolean NotEqual(TCellPos rhs){
            return !IsEqual(rhs);
        }

        /**
         * Orders cells row first, then column: (2,5) is less than (3,0), and (3,1) is less than
         * (3,4).
         */
        public  boolean LessThan(TCellPos rhs){
                return  ((row < rhs.row ) || ( (row == rhs.row) && (col < rhs.col)) );
        }



}
