/*
 * Serializable description of a map layer: its attributes, bounds, names, coordinate system, and
 * nested layers for a group. The box string is set only by initBox, so call it after the bounds
 * change.
 */
package com.torviren.pg.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeoServerLayer implements Serializable{
    
    // 属性集
    public Object[] Attributes = null;    
    public double MinX = 0;
    public double MinY = 0;
    public double MaxX = 0;
    public double MaxY = 0;
    // 图层名称
    public String LayerName = "";
    // 工作空间名称
    public String WorkSpace = "";
    // 坐标系ID
    public String srs = "";
    // 坐标系代码
    public String crs = "";

    public String box = "";
    
    public List<GeoServerLayer> LayerGroup = new ArrayList();
    
    //  构建
    public void initBox(){
        // Example: bounds 1, 2, 3, 4 give "[1.0,2.0,3.0,4.0]", because doubles concatenate with a
        // decimal part.
        this.box = "[" + MinX + "," + MinY + "," + MaxX + "," + MaxY + "]";
    }
    
}
