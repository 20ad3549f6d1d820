/*
 * Declares one check: whether something can be displayed right now.
 */
package com.g5e;

public interface Displayable
{
    boolean isReadyToShow();
}
