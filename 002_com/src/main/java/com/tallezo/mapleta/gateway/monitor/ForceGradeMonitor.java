package com.tallezo.mapleta.gateway.monitor;

public class ForceGradeMonitor {
}
