package com.solnelin.internbird;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void serverAnswers() {
        String phone = newUser("abc123");
        signIn(phone, "abc123");
        assertTrue(prefs.getPreferenceString("auth_token", "").length() > 0);
    }
}
