package com.aldemex.general.util.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The salted password hash the login, register and reset-password requests send. */
public class UtilsMd5Test {

    @Test
    public void saltedMd5HashesPreviousRoundPlusSaltForEachRound() {
        // Expected values from md5sum: h = md5(h + salt), six times, starting from the password.
        assertEquals("a16002af44c1826f4d73a0f7f7b48547", Utils.md5("Abc12345", "aldemex-huge", 6));
        assertEquals("dd99c031a1f504d0b7a71eb499b1bbc4", Utils.md5("Abc12345", "aldemex-huge", 1));
        assertEquals("56860153029ca6a22ed3e86105fb9c2a", Utils.md5("二维码内容"));
    }
}
