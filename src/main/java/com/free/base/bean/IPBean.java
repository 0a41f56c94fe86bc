/*
 * Holds one field, which AppInfo.getCountryCode reads first.
 */
package com.free.base.bean;

/**
 * ipinfo-style lookup answer; only the country code is used.
 */
public class IPBean {
    public String country;
}
