package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * One entry of the usage log: the number of users logged in over a span of time. The first entry
 * after a restart has no begin date and its restart flag set.
 */
public class UsageDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	private Date begin;
	private Date end;
	private boolean restart;
	private int userCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public boolean isRestart() {
		return restart;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
}
