package com.tallezo.mapleta.pm.dto.misc;

/**
 * An id with a count, as one row of a grouped query gives them. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class IdCountDTO {

	Long id = 0L;
	Integer count = 0;

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the count
	 */
	public Integer getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(Integer count) {
		this.count = count;
	}
}
