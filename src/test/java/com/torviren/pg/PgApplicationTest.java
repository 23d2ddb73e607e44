/*
 * Boots the full application context and checks, in one test, that the settings, bean wiring,
 * Hibernate dialect and DbConnPool all agree.
 */
package com.torviren.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torviren.pg.common.data.DbConnPool;
import com.torviren.pg.common.data.dbUtil;
import com.torviren.pg.common.env.MyPostgreSQLDialect;
import com.torviren.pg.rest.BaseJdbcController;

import javax.persistence.EntityManagerFactory;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest
class PgApplicationTest {

	@Autowired
	ConfigClass configClass;
	@Autowired
	BaseJdbcController controller;
	@Autowired
	JdbcTemplate jdbcTemplate;
	@Autowired
	EntityManagerFactory entityManagerFactory;

	@Test
	void startsWithSettingsBeansDialectAndPool() throws Exception {
		assertEquals(10, configClass.maxConnNums());
		assertEquals(2, configClass.minimumIdle());
		assertEquals(600000L, configClass.idleTimeout());
		// AppContextHelper must hold the very context the test runs in, because the pool classes
		// resolve ConfigClass through it.
		assertSame(configClass, AppContextHelper.getBean(ConfigClass.class));
		// Reads the controller's private jdbcTemplate field by reflection, to show it received the
		// context's single JdbcTemplate.
		assertSame(jdbcTemplate, ReflectionTestUtils.getField(controller, "jdbcTemplate"));
		assertInstanceOf(MyPostgreSQLDialect.class,
				entityManagerFactory.unwrap(SessionFactoryImplementor.class).getJdbcServices().getDialect());

		// DbConnPool needs a pool in place by this point; the finally returns the connection even
		// when the assertion fails.
		dbUtil db = DbConnPool.getFreeDbUtil();
		try {
			assertEquals(1, db.getValueInt("select 1 as one", "one"));
		} finally {
			DbConnPool.free(db);
		}
	}
}
