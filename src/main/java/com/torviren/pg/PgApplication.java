/*
 * Entry point that boots Spring Boot and also registers a startup runner for the project's own
 * connection pool.
 */
package com.torviren.pg;

import com.torviren.pg.common.data.DbConfig;
import com.torviren.pg.common.data.DbConnPool;
import com.torviren.pg.common.data.DbConnectionPoolClass;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class PgApplication {

	public static void main(String[] args) {
		SpringApplication.run(PgApplication.class, args);
	}

	/**
	 * Once the context is up, DbConnPool gets a pool on the same datasource as spring.datasource.
	 */
	@Bean
	public ApplicationRunner dbConnPoolStart(DataSourceProperties ds) {
		// An ApplicationRunner runs only after the context is refreshed, so the
		// DbConnectionPoolClass constructor can reach ConfigClass through AppContextHelper while
		// it fills the pool.
		return args -> {
			DbConfig cfg = new DbConfig();
			// DataSourceProperties works out the driver from the URL when no driver class is set
			// explicitly.
			cfg.driver_class_name = ds.determineDriverClassName();
			cfg.jdbc_url = ds.getUrl();
			cfg.user = ds.getUsername();
			cfg.password = ds.getPassword();
			DbConnPool.SetConnectionPoolClass(new DbConnectionPoolClass(cfg));
		};
	}
}
