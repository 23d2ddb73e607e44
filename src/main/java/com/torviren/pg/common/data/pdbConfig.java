/*
 * Holds database connection settings parsed from a semicolon-separated key=value string and
 * derives a JDBC URL and driver class name from them. Build it with the string, or call
 * initConnParams on an empty instance. Then call getDriverClassName, which also fills jdbc_url as
 * a side effect, so jdbc_url stays empty until that call has run with a known type.
 */
package com.torviren.pg.common.data;

import java.io.Serializable;
import java.util.HashMap;

public class pdbConfig implements Serializable{
    
    public String type = "";
    public String server = "";
    public String instance = "";
    public String database = "";
    public String user = "";
    public String password = "";
    public String version = "";
    public String jdbc_url = "";
    public String driver_class_name = "org.postgresql.Driver";
   

    public pdbConfig() { }
    public pdbConfig(String conn) {   
        initConnParams( conn );
    }   
    public void initConnParams( String conn ) {   
        HashMap<String, String> hash = new HashMap<String, String> ();
        String[] tArray = conn.split(";");
        for ( int i = 0; i<tArray.length; i++) {   
           String item = tArray[i];
           // Empty segments, such as the one between two adjacent semicolons, are skipped.
           if( item == null || item.equals("") ) continue;
           String[] itemArray = item.split("=", 2);
           // Pairs without '=' or with an empty value are skipped; a repeated key keeps its last
           // value. A value may itself hold '='.
           if(itemArray == null || itemArray.length<2) continue;
           String key = itemArray[0];
           String value = itemArray[1];
           hash.put( key,  value );
        }   
        // A key absent from the string sets its field to null in place of the "" default; type
        // must be present before getDriverClassName, since a switch on a null String throws
        // NullPointerException.
        type = hash.get("type");
        server = hash.get("server");
        instance = hash.get("instance");
        database = hash.get("database");
        user = hash.get("user");
        password = hash.get("password");
        version = hash.get("version");        
    }         

    public String getDriverClassName() {
        switch (type) {
            case "postgresql":
                jdbc_url = "jdbc:postgresql://" + server + ":" + instance + "/" + database;
                driver_class_name = "org.postgresql.Driver";
                break;  
            case "mysql":
                jdbc_url = "jdbc:mysql://" + server + ":" + instance + "/" + database;
                driver_class_name = "com.mysql.jdbc.Driver";
                break;              
            case "sqlite":
                jdbc_url = "jdbc:sqlite://" + database;
                driver_class_name = "org.sqlite.JDBC";
                break;  

            default:
                break;
        }
        return driver_class_name; 
    }    
    
}
