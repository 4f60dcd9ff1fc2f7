package com.pelbetia.info;

import java.io.Serializable;

//  {
//          _id: 890994621366181989,
//        uid: "933346878749735101",
//        pid: "857872841553326075",
//        review: "三班倒",
//        category: "goods",
//        updatetime: "2016-07-13 18:02:28",
//        createtime: "2016-07-13 18:02:28",
//        isread: false,
//        isreceived: false,
//        isreply: true,
//        user: {
//        username: ...,
//                phone: ...
//      }
//      },
public class AssessInfo implements Serializable {
    /**
     * Review record. The wire form sends the user as a nested object, but here username is a flat
     * field.
     */
    private static final long serialVersionUID = 1L;
    public String _id="";//    评论id
    public String uid="";//    用户id
    public String pid="";//    所评对象id
    public String review="";//    评论    "超喜欢了，真的感觉很好"
    public String username="";//    用户名
    public String rate="";//    评分
    public String category="";//    类型
    /**
     * A long, whereas the wire sample sends text like "2016-07-13 18:02:28", so the parser must
     * convert it.
     */
    public long createtime;//    评价创建时间
    public String did="";
}
