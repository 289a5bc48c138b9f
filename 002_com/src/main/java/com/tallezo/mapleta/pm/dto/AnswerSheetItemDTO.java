package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * One item of a stored answer sheet (a row of the answersheetitem table), identified by its id.
 */
public class AnswerSheetItemDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
