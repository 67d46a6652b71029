/*
 * Replaces the platform's numeric-address check in tests, so only IP literals parse and host names
 * do not.
 */
package com.ralviLia;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's own shadow resolves any host name here, so "localhost" counts as
 * a numeric address, which Android never does (the OSS SDK then refuses https://localhost).
 * Only IP literals are numeric, as on a device.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class NumericAddressShadow {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !(address.matches("[0-9.]+") || address.contains(":"))) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
