package com.tallezo.mapleta.lti.v2;

// Meta data of ToolConsumer
public class ToolConsumer {
}
