/*
 * Holds one field, which AppInfo.getCountryCode reads as its second choice.
 */
package com.free.base.bean;

/**
 * ip-api-style lookup answer; only the country code is used.
 */
public class IPApiBean {
    public String countryCode;
}
