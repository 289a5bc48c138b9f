package com.tallezo.mapleta.pm.dto.misc;

import java.util.Date;

/**
 * A count with a date (for example the latest one of the counted rows). Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class CountDateDTO {

	Integer count = 0;
	Date date;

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

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}
}
