/*
 * Serializable holder for a single channel string, which starts empty.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class ChargeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String channel = "";
}
