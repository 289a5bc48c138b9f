/*
 * Service over AuthorDAO that adds nothing. The base constructor stores the DAO through setDAO,
 * and dao() returns it to the inherited operations.
 */
package com.tallezo.mapleta.persistence.service.author;

import com.tallezo.mapleta.persistence.dao.AuthorDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;

/**
 * Service layer over AuthorDAO.
 */
public class AuthorServiceProvider extends BaseServiceProvider implements IAuthorServiceProvider {

	private AuthorDAO dao;

	public AuthorServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (AuthorDAO) dao;
	}
}
