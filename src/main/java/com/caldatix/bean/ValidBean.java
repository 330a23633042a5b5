package com.caldatix.bean;

/**
 * Install's service check answer (serverTime=0), read with fastjson: Flags 0 means the service
 * has expired; STime is the service's end date.
 */
public class ValidBean {

    public int Flags;
    public String STime;
}
