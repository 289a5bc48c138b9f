package com.tallezo.mapleta.lti;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Reads the posted form fields of a request to the LTI endpoints before Jersey opens the body:
 * LtiResource and the OAuth check read the launch through request.getParameter, which finds no
 * form fields once the body has been taken as a stream.
 */
public class LtiFormFilter implements Filter {

  public void init (FilterConfig filterConfig) throws ServletException {
  }

  public void destroy () {
  }

  public void doFilter (ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    request.getParameterMap();
    chain.doFilter(request, response);

  }

}
