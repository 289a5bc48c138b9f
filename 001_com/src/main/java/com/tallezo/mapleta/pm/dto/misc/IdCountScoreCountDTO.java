package com.tallezo.mapleta.pm.dto.misc;

/**
 * An id with a count, a score and a second count. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class IdCountScoreCountDTO {

	Long id = 0L;
	Integer count1 = 0;
	Double score = 0.0;
	Integer count2 = 0;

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
