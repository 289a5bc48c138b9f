package com.tallezo.mapleta.pm.dto.misc;

/**
 * An id with an average score, a maximum score and a count. Every number starts at zero, so an unset value reads as 0 rather than null.
 */
public class IdScoreScoreCountDTO {

	Long id = 0L;
	Double averageScore = 0.0;
	Double maxScore = 0.0;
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
	 * @return the averageScore
	 */
	public Double getAverageScore() {
		return averageScore;
	}

	/**
	 * @param averageScore the averageScore to set
	 */
	public void setAverageScore(Double averageScore) {
		this.averageScore = averageScore;
	}

	/**
	 * @return the maxScore
	 */
	public Double getMaxScore() {
		return maxScore;
	}

	/**
	 * @param maxScore the maxScore to set
	 */
	public void setMaxScore(Double maxScore) {
		this.maxScore = maxScore;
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
