package com.tallezo.mapleta.pm.dto.base;

import java.io.Serializable;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;

/**
 * Base of the persisted data transfer objects. Each one has a numeric id; one with no id of
 * its own answers 0.
 */
public abstract class BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set when this object stands for a stored row known only by its id; getObject loads it.
	 */
	private transient boolean reference = false;

	public abstract long getId();

	public abstract void setId(long id);

	/**
	 * Makes this object a reference to the stored row with the given id.
	 */
	public void setObjectId(long id) {
		setId(id);
		reference = true;
	}

	/**
	 * Returns the object a DTO reference stands for: a reference set by setObjectId is loaded
	 * through the service registered for its class; anything else is returned as it is.
	 */
	public static Object getObject(Object object) {
		if (!(object instanceof BaseDTO) || !((BaseDTO) object).reference)
			return object;
		BaseDTO dto = (BaseDTO) object;
		IBaseServiceProvider service = ServiceFactory.service(dto.getClass());
		try {
			Object loaded = service == null ? null : service.findByTheId(dto.getId());
			if (loaded != null)
				return loaded;
		} catch (Exception e) {
			// the reference is kept as it is
			return dto;
		}
		dto.reference = false;
		return dto;
	}
}
