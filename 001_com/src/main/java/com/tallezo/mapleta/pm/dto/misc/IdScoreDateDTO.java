package com.tallezo.mapleta.pm.dto.misc;

import java.util.Date;

/**
 * An id with a score and a date. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class IdScoreDateDTO {

	Long id = 0L;
	Double score = 0.0;
	Date date;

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
	 * @return the score
	 */
	public Double getScore() {
		return score;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(Double score) {
		this.score = score;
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
