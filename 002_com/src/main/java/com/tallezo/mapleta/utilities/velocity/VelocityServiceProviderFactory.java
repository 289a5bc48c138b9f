package com.tallezo.mapleta.utilities.velocity;

/**
 * Makes template fillers; each call gives a new one with no values.
 */
public final class VelocityServiceProviderFactory {

    private VelocityServiceProviderFactory() {
    }

    public static IVelocityServiceProvider service() {
        return new VelocityServiceProviderImpl();
    }
}
