package com.free.allconnect.bean;

/**
 * The "ports" object of the config; no field of it is read.
 */
public class PortsBean {
}
