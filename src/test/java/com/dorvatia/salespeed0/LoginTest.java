package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvatia.salespeed0.entity.User;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void goodCredentialsSaveTheUserAndOpenTheMainMenu() {
        User user = login();
        assertEquals(MID, user.mid);
        assertEquals(PASSWORD, user.password);
        assertTrue(MyApplication.auto_refresh);
    }
}
