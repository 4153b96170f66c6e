package com.cisco.platform.install.iproduct;

import com.google.gson.JsonElement;

import standin.StandInData;

/**
 * Stand-in for the platform's installed product API: the active and inactive versions of a product,
 * read from the stand-in data ("product": {name: {"active": .., "inactive": ..}}).
 */
public class Product
{
    public String getActiveProductVersion(String productName)
    {
        return version(productName, "active");
    }

    public String getInactiveProductVersion(String productName)
    {
        return version(productName, "inactive");
    }

    private String version(String productName, String partition)
    {
        JsonElement version = StandInData.at("product", productName, partition);
        return version == null ? "" : version.getAsString();
    }
}
