package com.tallezo.mapleta.pm.dto.misc;

/**
 * Two counts. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class CountCountDTO {

	Integer count1 = 0;
	Integer count2 = 0;

	/**
	 * @return the count1
	 */
	public Integer getCount1() {
		return count1;
	}

	/**
	 * @param count1 the count1 to set
	 */
	public void setCount1(Integer count1) {
		this.count1 = count1;
	}

	/**
	 * @return the count2
	 */
	public Integer getCount2() {
		return count2;
	}

	/**
	 * @param count2 the count2 to set
	 */
	public void setCount2(Integer count2) {
		this.count2 = count2;
	}
}
