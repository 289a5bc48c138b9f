package com.tallezo.mapleta.pm.dto.misc;

/**
 * An id with a name. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class IdNameDTO {

	Long id = 0L;
	String name;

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
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
