package com.cisco.util.password;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the platform's password utility: the stand-in data keeps encrypted passwords Base64 encoded.
 */
public class PasswordUtils
{
    public static String decryptPassword(String encrypted)
    {
        return new String(Base64.getDecoder().decode(encrypted), StandardCharsets.UTF_8);
    }
}
