/*
 * Holds the four dbpool settings that Spring injects as strings and converts them to numbers
 * through libBase each time an accessor is called. The pool classes fetch this bean from the
 * application context before they read their limits, so a value changed through a setter is seen
 * on their next read. equals, hashCode and toString work on the four raw strings, not on the
 * converted numbers.
 */
package com.torviren.pg;

import com.torviren.pg.common.lib.libBase;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigClass {
	//空闲超时，单位毫秒
	@Value("${dbpool.idleTimeout}")
	public String dbpool_idleTimeout;
	
	/**
	 * The string is converted on every call and never cached; with "30000" this returns 30000
	 * milliseconds, which check compares with each idle connection's elapsed time.
	 */
	public long idleTimeout()
	{
		return libBase.toLong(dbpool_idleTimeout);
	}
	
	@Value("${dbpool.minConnNums}")
	public String dbpool_minConnNums;
	
	public int minConnNums()
	{
		return libBase.toInt(dbpool_minConnNums);
	}
	
	/**
	 * The pools treat this as the cap on connections they create through newDbUtil.
	 */
	@Value("${dbpool.maxConnNums}")
	public String dbpool_maxConnNums;
	
	public int maxConnNums()
	{
		return libBase.toInt(dbpool_maxConnNums);
	}
	
	/**
	 * fillPool tops the idle queue up toward this number; for example, a value of 5 with 2 idle
	 * connections asks for 3 more, provided maxConnNums leaves room.
	 */
	@Value("${dbpool.minimumIdle}")
	public String dbpool_minimumIdle;
	
	public int minimumIdle()
	{
		return libBase.toInt(dbpool_minimumIdle);
	}
	
	public ConfigClass() {}

	public String getDbpool_idleTimeout() {
		return this.dbpool_idleTimeout;
	}

	public String getDbpool_minConnNums() {
		return this.dbpool_minConnNums;
	}

	public String getDbpool_maxConnNums() {
		return this.dbpool_maxConnNums;
	}

	public String getDbpool_minimumIdle() {
		return this.dbpool_minimumIdle;
	}

	public void setDbpool_idleTimeout(String dbpool_idleTimeout) {
		this.dbpool_idleTimeout = dbpool_idleTimeout;
	}

	public void setDbpool_minConnNums(String dbpool_minConnNums) {
		this.dbpool_minConnNums = dbpool_minConnNums;
	}

	public void setDbpool_maxConnNums(String dbpool_maxConnNums) {
		this.dbpool_maxConnNums = dbpool_maxConnNums;
	}

	public void setDbpool_minimumIdle(String dbpool_minimumIdle) {
		this.dbpool_minimumIdle = dbpool_minimumIdle;
	}

	@Override
	public boolean equals(final Object o) {
		// The identity shortcut returns before any field is read.
		if (o == this) return true;

		if (!(o instanceof ConfigClass)) return false;

		final ConfigClass other = (ConfigClass ) o;

		// canEqual lets a subclass that overrides it refuse equality, which keeps equals symmetric
		// when a subclass adds state.
		if (!other.canEqual(this)) return false;

		final Object thisIdleTimeout = this.getDbpool_idleTimeout();
		final Object otherIdleTimeout = other.getDbpool_idleTimeout();

		// Two nulls count as equal, and a null and a non-null value differ; otherwise
		// String.equals decides.
		if (thisIdleTimeout == null ? otherIdleTimeout != null : !thisIdleTimeout.equals(otherIdleTimeout)) return false;

		final Object thisMinConnNums = this.getDbpool_minConnNums();
		final Object otherMinConnNums = other.getDbpool_minConnNums();

		if (thisMinConnNums == null ? otherMinConnNums != null : !thisMinConnNums.equals(otherMinConnNums)) return false;

		final Object thisMaxConnNums = this.getDbpool_maxConnNums();
		final Object otherMaxConnNums = other.getDbpool_maxConnNums();

		if (thisMaxConnNums == null ? otherMaxConnNums != null : !thisMaxConnNums.equals(otherMaxConnNums)) return false;

		final Object thisMinimumIdle = this.getDbpool_minimumIdle();
		final Object otherMinimumIdle = other.getDbpool_minimumIdle();

		if (thisMinimumIdle == null ? otherMinimumIdle != null : !thisMinimumIdle.equals(otherMinimumIdle)) return false;

		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof ConfigClass;
	}

	@Override
	public int hashCode() {
		// Each field is folded in with multiplier 59, and 43 stands for null. Objects that are
		// equal have the same four strings and therefore the same hash. Field order matters, so
		// swapping two values usually changes the result.
		final int PRIME = 59;
		int result = 1;

		final Object idleTimeout = this.getDbpool_idleTimeout();

		result = result * PRIME + (idleTimeout == null ? 43 : idleTimeout.hashCode());

		final Object minConnNums = this.getDbpool_minConnNums();

		result = result * PRIME + (minConnNums == null ? 43 : minConnNums.hashCode());

		final Object maxConnNums = this.getDbpool_maxConnNums();

		result = result * PRIME + (maxConnNums == null ? 43 : maxConnNums.hashCode());

		final Object minimumIdle = this.getDbpool_minimumIdle();

		result = result * PRIME + (minimumIdle == null ? 43 : minimumIdle.hashCode());

		return result;
	}

	@Override
	public String toString() {
		// The raw strings are printed as stored, and a missing property shows as null.
		return "ConfigClass(dbpool_idleTimeout=" + this.getDbpool_idleTimeout() + ", dbpool_minConnNums=" + this.getDbpool_minConnNums() + ", dbpool_maxConnNums=" + this.getDbpool_maxConnNums() + ", dbpool_minimumIdle=" + this.getDbpool_minimumIdle() + ")";
	}
}
