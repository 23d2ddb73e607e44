/*
 * Holds a table's name, alias and ordered list of dbfield columns, with lookups by column name or
 * by position.
 */
package com.torviren.pg.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class dbtable implements Serializable{
    public List<dbfield> fields = new ArrayList<dbfield>();
    public String id="";
    public String name="";
    public String aliasName="";
    public int rowcount=0;
    public List<dbfield> pkfields = new ArrayList<dbfield>();
    public List<dbfield> uniquefields = new ArrayList<dbfield>();

    public dbtable(){

    }

    /**
     * Returns the first field whose name equals field_name exactly, or null when none does.
     */
    public dbfield getfield(String field_name){
        dbfield fd=null;
        for(int i=0;i<fields.size();i++){
            fd=fields.get(i);
            if(fd.name.equals(field_name)){
                return fd;
            }
        }
        return null;
    }

    public dbfield getfield(int field_index){
        dbfield fd=null;
        // Returns null when the index is not below the list size, e.g. index 5 on a 5-field table.
        if(fields!=null && fields.size()>field_index){
            fd=fields.get(field_index);
        }else{
            return null;
        }
        return fd;
    }

    public String toString(){
        return name;
    }
}
