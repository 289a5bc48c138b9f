package com.tallezo.mapleta.pm.dto.misc;

/**
 * An id with a score. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class IdScoreDTO {

	Long id = 0L;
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
