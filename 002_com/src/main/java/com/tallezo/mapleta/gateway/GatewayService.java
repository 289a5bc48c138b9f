package com.tallezo.mapleta.gateway;

public class GatewayService {
}
