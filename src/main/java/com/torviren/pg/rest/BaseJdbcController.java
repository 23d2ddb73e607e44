/*
 * Base REST controller that gives subclasses a logger and a Spring-injected JdbcTemplate;
 * @CrossOrigin permits cross-origin requests.
 */
package com.torviren.pg.rest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
public class BaseJdbcController {
	/**
	 * Subclasses also log under the BaseJdbcController name.
	 */
	protected final Logger logger = LoggerFactory.getLogger(BaseJdbcController.class);
	@Autowired
	protected JdbcTemplate jdbcTemplate;
}
