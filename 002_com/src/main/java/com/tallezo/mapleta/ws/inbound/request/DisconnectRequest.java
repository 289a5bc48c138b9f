/*
 * Request subtype that adds no fields or behaviour of its own.
 */
package com.tallezo.mapleta.ws.inbound.request;

import com.tallezo.mapleta.ws.base.request.Request;

public class DisconnectRequest extends Request {

}
