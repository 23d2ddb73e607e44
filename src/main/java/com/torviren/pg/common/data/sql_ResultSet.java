package com.torviren.pg.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//自定义执行sql的返回数据集
public class sql_ResultSet implements Serializable{
    
    //  返回对象集合
    public List<Map> listMap = new ArrayList();
    //  字段
    public List<String> listColumnName = new ArrayList();
    
}
