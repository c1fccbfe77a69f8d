/*
 * Holds the storage class and type of a formal parameter; the storage class starts as CONSTANT and
 * the type as null until set.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class FormalParameter {
  protected Symbol.ObjectStorageClass objectStorageClass = Symbol.ObjectStorageClass.CONSTANT;
  protected Type type = null;

  public Symbol.ObjectStorageClass getObjectStorageClass() {
    return( objectStorageClass );
  }

  public Type getType() {
    return( type );
  }

  public void setObjectStorageClass( Symbol.ObjectStorageClass newObjectStorageClass ) {
    objectStorageClass = newObjectStorageClass;
  }

  public void setType( Type newType ) {
    type = newType;
  }
}
