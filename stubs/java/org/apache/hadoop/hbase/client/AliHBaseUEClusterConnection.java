// Stand-in for Alibaba Cloud's HBase connection class (alihbase-connector, not served on Maven
// Central). It runs the "aliyun" path of dbUtil_hbase on the ordinary HBase client connection.
package org.apache.hadoop.hbase.client;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.security.User;

public class AliHBaseUEClusterConnection extends ConnectionImplementation {

    // ConnectionFactory builds the class named by hbase.client.connection.impl through this constructor.
    AliHBaseUEClusterConnection(Configuration conf, ExecutorService pool, User user,
            Map<String, byte[]> connectionAttributes) throws IOException {
        super(conf, pool, user, connectionAttributes);
    }
}
