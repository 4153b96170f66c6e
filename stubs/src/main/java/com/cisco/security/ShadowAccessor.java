package com.cisco.security;

import com.google.gson.JsonElement;

import standin.StandInData;

/**
 * Stand-in for the platform's store of system passwords: the password of a system user,
 * read from the stand-in data ("shadow": {user: password}).
 */
public class ShadowAccessor
{
    public String getPassword(String user)
    {
        JsonElement password = StandInData.at("shadow", user);
        if (password == null)
        {
            throw new IllegalArgumentException("No stored password for " + user);
        }
        return password.getAsString();
    }
}
