package com.pelbetia.info;

import java.io.Serializable;

//         "priceshow": 1,
//         "discount": 1,
//         "attach": {
//         "product": {
//         "ownid": "1",
//         "category": "goods",
//         "gid": "1",
//         "amount": 188,
//         "subject": "四君子汤加味",
//         "_id": "899540148154744567",
//         "postage": "10",
//         "createtime": "2016-07-23 13:46:34",
//         "updatetime": "2016-07-30 11:43:19",
//         "tag": "flagship"
//         }
//         },
//         "priceshow": 123,
//         "title": "四版藤汤加味",
//         "createtime": 1469248703000,
//         "_id": "897222270350249720",
//         "status": "show",
//         "updatetime": 1469792363869,
//         "sketch": "99%的烟民第一句就问我，对疾病有没有影响？",
//         "gid": "1",
//         "desc": "99%的烟民第一句就问我，对疾病有没有影响？",
//         "flag": "upper",
//         "image": "svaA580c2484.png",
//         "type": "product",
//         "price": "2"
public class GroupTeseInfo implements Serializable {
    /**
     * The sample sends price as "2", text, but here it is an int, so the parser must convert it.
     */
    private static final long serialVersionUID = 1L;
    public String _id = "";//组id
    public String title = "";//    组名
    public String type = "";//    Art类型
    public String tag = "";//    Art标签
    public String sketch = "";//    关于组描述
    public String desc = "";
    public String status = "";
    public long createtime;//    小组建立时间
    public long updatetime;//    小组更新时间
    public int priceshow;
    public int price;//显示价格
    public int discount;
    public String gid = "";
    public String flag = "";
    public String image = "";
    /**
     * The nested product is read through attach.product. The top-level product is a separate
     * object.
     */
    public Attach attach = new Attach();

    /**
     * Separate from attach.product. Both start out empty, not null.
     */
    public Product product = new Product();
    public Group group = new Group();

    /**
     * Wraps a product, to match the attach object in the JSON.
     */
    public class Attach implements Serializable {
        private static final long serialVersionUID = 1L;
        public Product product = new Product();
    }

    /**
     * postage is text, such as "10". amount is an int, such as 188.
     */
    public class Product implements Serializable {
        private static final long serialVersionUID = 1L;
        public String _id = "";//商品id
        public String subject = "";//商品名
        public String category = "";//商品分类
        public String description = "";//商品描述
        public String source = "";
        public String owner = "";
        public String ownid = "";
        public String gid = "";//中医堂id
        public int amount;
        public long createtime;
        public long updatetime;
        public String postage = "";
        public String tag = "";
    }

    /**
     * Subset of the hall fields that is used for display.
     */
    public class Group implements Serializable {
        private static final long serialVersionUID = 1L;
        public String orgnization = "";//    中医堂名称
        public String city = "";//    城市
        public boolean tuijian;//    是否推荐
        public boolean health_card;//    是否提供健康卡
    }

}
