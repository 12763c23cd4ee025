package cn.com.lannotro.commons.mybatis.interceptor;

/**
 * a tool to build paging sql string
 * 
 */
public interface Dialect {

	/**
	 * Tells callers whether getLimitString may be used for paging.
	 */
	public boolean supportsLimit();

	/**
	 * Returns the given SQL paged by offset and limit.
	 */
	public String getLimitString(final String sql, final int offset, final int limit);

}
