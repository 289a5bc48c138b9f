package com.tallezo.mapleta.pm.dto.misc;

/**
 * An id with a count and a score. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class IdCountScoreDTO {

	Long id = 0L;
	Integer count = 0;
	Double score = 0.0;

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
}
