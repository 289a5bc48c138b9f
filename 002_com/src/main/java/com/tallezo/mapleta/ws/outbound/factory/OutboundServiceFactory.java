package com.tallezo.mapleta.ws.outbound.factory;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.ws.WSProperties;
import com.tallezo.mapleta.ws.exception.WsException;
import com.tallezo.mapleta.ws.outbound.base.IOutboundService;
import com.tallezo.mapleta.ws.outbound.service.MoodleOutboundService;

/**
 * Gives the outbound service of the configured web services server type (WS_SERVER_TYPE).
 */
public class OutboundServiceFactory {

    private static final IOutboundService moodleService = new MoodleOutboundService();

    /**
     * Moodle and custom servers take the same XML grade requests. Blackboard and WebCT servers
     * get their grades through their own gradebooks, not through an outbound service.
     * @return IOutboundService
     * @throws WsException if the server type has no outbound service
     */
    public static IOutboundService service() throws WsException {
        if (WSProperties.moodleServer() || WSProperties.customServer()) {
            return moodleService;
        }
        throw new WsException(MessageUtils.getMessage("msg.WS.Exception.NoOutboundService"));
    }
}
