/*
 * Checks that SetBits returns the flags with the given bit added: 0x4 with 0x1 gives 0x5.
 */
package com.renlarex.jdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CMathTest {

    @Test
    public void setBitsReturnsTheFlagsWithTheBitSet() {
        assertEquals(0x5, CMath.SetBits(0x4, 0x1));
    }
}
