package com.free.ads.bean;

/**
 * The "family_config" object of the init response; no field of it is read.
 */
public class FamilyAdsConfig {
}
