package com.pelbetia.info;

import java.io.Serializable;

//"flag": "enable",
//"gid": "644442835220860913",
//"image": "svaAiTb07fcd.jpg",
//"price": 10,
//"createtime": 1460778734000,
//"_id": "713185257012629796",
//"status": "avaliable",
//"type": "loungepage",
//"desc": "",
//"title": "沙龙需求111111111111",
//"updatetime": 1460778734000,
//"sketch": ""
public class GroupGoodInfo  implements Serializable {
    /**
     * Good record. Both times are long epoch milliseconds.
     */
    private static final long serialVersionUID = 1;
    public String flag;
    public String gid;
    public String image;
    public long createtime;
    public String status;
    /**
     * An int, as in the sample value 10.
     */
    public int price;
    public String desc;
    public String type;
    public String _id;
    public String title;
    public long updatetime;
    public String sketch;
}
