package com.microchip.mplab.mdbcore.simulator.scl;

/**
 * This class is used for arrays, to store the range.
 * 
 */
public class Range {

    /**
     * This enum contains the possible directions of the range: to and downto.
     *
     */
    public enum RangeDirection {
        /**
         * The range is ascending 
         */
        TO, 
        /**
         * The range is descending
         */
        DOWNTO
    }

    /**
     * A range made with the no-argument constructor has a null direction and both ends at
     * Long.MAX_VALUE until set.
     */
    protected RangeDirection direction = null;
    protected long left = Long.MAX_VALUE;
    protected long right = Long.MAX_VALUE;

    /**
     * Retrieves the direction of the range.
     * 
     * @return direction
     */
    public RangeDirection getDirection() {
        return direction;
    }

    /**
     * Retrieves the left value of the range.
     * 
     * @return left
     */
    public long getLeft() {
        return left;
    }

    /**
     * Retrieves the right value of the range.
     * 
     * @return right
     */
    public long getRight() {
        return right;
    }

    /**
     * Sets the direction of the range.
     * 
     * @param direction - the direction (RangeDirection.TO or RangeDirection.DOWNTO)
     */
    public void setDirection(RangeDirection direction) {
        this.direction = direction;
    }

    /**
     * Sets the left value of the range.
     * 
     * @param left - the new left value
     */
    public void setLeft(long left) {
        this.left = left;
    }

    /**
     * Sets the right value of the range.
     * 
     * @param right - the new right value
     */
    public void setRight(long right) {
        this.right = right;
    }

    /**
     * No argument constructor.
     */
    public Range() {
    }

    /**
     * 
     * @param direction - the direction of the range
     * @param left - the left value
     * @param right - the right value
     */
    public Range(RangeDirection direction, long left, long right) {
        // The two ends are not checked against the direction, so TO with left above right is
        // stored as is.
        this.direction = direction;
        this.left = left;
        this.right = right;
    }

}
