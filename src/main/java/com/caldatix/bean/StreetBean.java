package com.caldatix.bean;

/**
 * The map web API's panorama answer (getpano), read with fastjson: status 0 with the panorama in
 * detail, otherwise a message saying why there is none.
 */
public class StreetBean {

    public int status;
    private String message;
    public Detail detail;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class Detail {
        public String id;
    }
}
