/*
 * Serializable card record with an int face value and an int balance, plus long expiry, update and
 * creation times; the strings start empty.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class GoldenCardInfo  implements Serializable {
    private static final long serialVersionUID = 1L;

    public String     _id        = "";//    "766396838472640667",
    public String     name       = "";//    "中药井巷1",
    public String     uid        = "";//    "0F603A6A",
    public String     gid        = "";//    "644442835120578523",
    public String     type       = "";//    "gold",
    public String     oid        = "";//    "855590539454046255",
    public String     estate     = "";//    "used",
    public int        value;//    10,
    /**
     * Both value and balance are ints, so amounts are whole units with no fractional part.
     */
    public int        balance;//    10,
    public long       expiretime;//    1522140982860,
    public long       updatetime;//    1454396140000,
    public long       createtime;//    1454396140000

}
