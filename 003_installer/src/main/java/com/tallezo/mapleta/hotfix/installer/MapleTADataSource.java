package com.tallezo.mapleta.hotfix.installer;

//---------------------- Public Class --------------------

/**
 * The database connection settings of a deployment of the web app, as read from its context.xml.
 */
public class MapleTADataSource
{

	//---------------------- Public Method --------------------

	public String getUser ()
	{
		return user ;
	}

	public String getPassword ()
	{
		return password ;
	}

	public String getJdbcUrl ()
	{
		return jdbcUrl ;
	}

	//---------------------- Constructor --------------------

	public MapleTADataSource (String user, String password, String jdbcUrl)
	{
		this. user     = user ;
		this. password = password ;
		this. jdbcUrl  = jdbcUrl ;
	}

	//---------------------- Private Fields --------------------

	private String user ;
	private String password ;
	private String jdbcUrl ;
}
